/*
 * Maintains families and articles: a families source "main" and a top-level articles source
 * "articulos" appear as button grids in view "main" or as a table in view "grid", linked by a
 * subscriptor that maps the family Codigo onto the article Familia. ODAEL_MODULE routes toolbar
 * actions to nested cards for families, articles, duplication and variants. aArticulos_Card copies
 * an article's tariffs, properties, supplements, modifiers, packs and pad data into TMP_* tables
 * when its fields are built, and writes them back after a post. Variants are rows whose PerteneceA
 * holds the master code, and aArticulosGenera creates one for each combination of selected values.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import java.util.ArrayList;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import java.text.DecimalFormat;
import android.database.DatabaseUtils;
import android.util.Log;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siodroid.commons.persistence.aArticulosGeneraDiferenciaciones;
import java.util.Collections;
import android.os.Handler;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.pAssist;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siobase.common.pLogger;

/**
 * Page controller built on gsGenericData. Data sources, views, actions and toolbars are all looked
 * up later by string ids such as "main", "articulos", "grid", "mainarticulos" and "gridfamilias",
 * so a renamed id must change in every FieldAdd, QueryAdd, EditorAdd, ActionAdd and Find call that
 * uses it. The nested cards receive this page's data sources through
 * setDataSources(getDataSources()), which is why the page defines fields for tab sources that only
 * the article card displays.
 */
public class aArticulos extends gsGenericData {

    /**
     * Callback for the auto-create flow. ViewInitialized hooks it to the close of the insert card,
     * so Completed gets the card's close result (true or false) once that window closes. Nothing
     * else in this class calls it.
     */
    public interface IArticuloCreated {
        void Completed(boolean result);
    }

    /**
     * Contract between the duplicate dialog (aArticulos_NuevoCodigo) and this page. The dialog
     * passes buttonId 0 when the user confirms with BTOK and 1 when the user presses BTCANCEL;
     * value is the proposed new code. On the confirm path the returned Boolean becomes the
     * dialog's exit result.
     */
    public interface OnNuevoCodigoButtonClickHandler {
        Boolean NuevoCodigo(Object sender, int buttonId, String value);
    }

    /**
     * When true before ViewInitialized runs, an insert card for a new article opens straight away.
     * AUTOCREATECODFAMILIA has two effects: a non-empty value narrows the families query in
     * CreateDataConnection to that single code, and it is passed on to the insert card, which
     * presets Ed_Familia with it.
     */
    public boolean AUTOCREATEARTICULO = false;
    public String AUTOCREATECODFAMILIA = "";

    /**
     * Optional listener; ViewInitialized checks it for null before calling Completed, so leaving
     * it unset just drops the notification.
     */
    public IArticuloCreated ArticuloCreatedListener;

    /**
     * Before-delete hook for the "articulos" source, registered in CreateDataConnection. It asks
     * cQuestions.CanDeleteArticulo whether the code may go; on refusal it shows the reason text
     * and returns false. Only on the allowed branch does it remove the image files, pass a null
     * translation list for class ART and call cQuestions.DeleteArticulo, then return true.
     */
    protected gsGenericDataSource.OnBeforeDelete cArticulos_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
        @Override
        public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
            // The holder starts with a null value; CanDeleteArticulo receives it and the refusal
            // branch shows whatever text it holds.
            cQuestions.Holder<String> mensaje = new cQuestions.Holder<>(null);
            boolean puedo = cQuestions.CanDeleteArticulo(values.getAsString("Codigo"), null, mensaje);
            if (!puedo) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, mensaje.value, "");
                return false;
            } else {
                // Clean-up sits inside the allowed branch, so a refused delete leaves the image
                // files and saved translations of that code untouched.
                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, values.getAsString("Codigo"));
                cTranslations.SaveAllTranslations("ART", values.getAsString("Codigo"), null);
                cQuestions.DeleteArticulo(values.getAsString("Codigo"), null);
                return true;
            }
        }
    };

    /**
     * Same pattern for families on the "main" source: CanDeleteFamilia decides, the refusal branch
     * alerts and returns false, and the allowed branch removes the family's image files and passes
     * a null translation list for class FAM. Unlike the article hook, there is no cQuestions
     * delete call here.
     */
    protected gsGenericDataSource.OnBeforeDelete cFamilias_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
        @Override
        public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
            cQuestions.Holder<String> mensaje = new cQuestions.Holder<>(null);
            boolean puedo = cQuestions.CanDeleteFamilia(values.getAsString("Codigo"), null, mensaje);
            if (!puedo) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, mensaje.value, "");
                return false;
            } else {
                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, values.getAsString("Codigo"));
                cTranslations.SaveAllTranslations("FAM", values.getAsString("Codigo"), null);
                return true;
            }
        }
    };

    /**
     * After-insert hook for articles, also called directly by DuplicarArticulo. It walks every row
     * of tm_Tarifas and, for each tariff with no tm_TarifasArticulos row for the new code, inserts
     * one with Importe 0. Existing rows are left as they are, so running it twice adds nothing.
     * Example: tariffs T1 and T2 with only (T1, code) present inserts a single row (T2, code, 0).
     */
    gsGenericDataSource.OnAfterInsert aArticulos_OnAfterInsert = new gsGenericDataSource.OnAfterInsert() {
        @Override
        public void onAfterInsert(pCursor sender, ContentValues values) {
            // DGT is activated with a per-article query first; inside the loop its query is
            // replaced for each tariff before the count is read, and it also serves as the target
            // of the Insert calls.
            gsGenericDataSource DGT = new gsGenericDataSource(null);
            DGT.setConnectionId("main");
            DGT.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = '" + pBasics.Normalize(values.getAsString("Codigo")) + "'");
            DGT.ActivateDataConnection(false);

            gsGenericDataSource DGT1 = new gsGenericDataSource(null);
            DGT1.setConnectionId("main");
            DGT1.setQuery("SELECT * FROM tm_Tarifas");
            DGT1.ActivateDataConnection(false);

            // On an empty tm_Tarifas the cursor is after the last row straight after moveToFirst,
            // so the loop body never runs and no price rows are created.
            pCursor CUR = DGT1.GetCursor();
            CUR.moveToFirst();
            while (!CUR.getCursor().isAfterLast()) {
                DGT.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = '" + pBasics.Normalize(values.getAsString("Codigo")) + "' and Codigo_Tarifa = '" + pBasics.Normalize(CUR.getString("Codigo")) + "'");

                // A count of zero for this tariff and article pair is the only case that inserts;
                // both codes go through pBasics.Normalize before being placed between quotes.
                if (DGT.GetCursor().getCount() <= 0) {
                    ContentValues Row = new ContentValues();
                    Row.put("Codigo_Tarifa", CUR.getString("Codigo"));
                    Row.put("Codigo_Articulo", values.getAsString("Codigo"));
                    Row.put("Importe", 0);
                    DGT.Insert("tm_TarifasArticulos", Row);
                }


                CUR.moveToNext();
            }

            // DGT was written through, so it is refreshed before close; DGT1 was only read and is
            // just closed and destroyed.
            DGT.RefreshCursor();
            DGT.CloseDataConnection();
            DGT.Destroy();

            DGT1.CloseDataConnection();
            DGT1.Destroy();
        }
    };

    /**
     * After-modify hook for articles. It selects every tm_Articulos row whose PerteneceA equals
     * the modified code, that is the variant children of a master, and overwrites their Familia,
     * Imagen, Tipo, PrecioLibre, Estado and IVA with the new values. It also resets Orden to 0,
     * Favorito to empty and HasChildren to null on each child. A key missing from newValues reads
     * back as null from ContentValues and is written as null. An article with no children makes
     * the loop run zero times.
     */
    gsGenericDataSource.OnAfterModify aArticulos_OnAfterModify = new gsGenericDataSource.OnAfterModify() {
        @Override
        public void onAfterModify(pCursor sender, ContentValues newValues, ContentValues oldValues) {
            gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
            gds_Articulos.setConnectionId("main");
            gds_Articulos.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(newValues.getAsString("Codigo")) + "'");
            gds_Articulos.ActivateDataConnection(false);
            pCursor CUR = gds_Articulos.GetCursor();
            CUR.moveToFirst();
            while (!CUR.getCursor().isAfterLast()) {
                ContentValues ART = new ContentValues();
                ART.put("Familia", newValues.getAsString("Familia"));
                ART.put("Imagen", newValues.getAsByteArray("Imagen"));
                ART.put("Tipo", newValues.getAsString("Tipo"));
                ART.put("PrecioLibre", newValues.getAsString("PrecioLibre"));
                ART.put("Estado", newValues.getAsString("Estado"));
                ART.put("Orden", 0);
                ART.put("Favorito", "");
                ART.put("IVA", newValues.getAsString("IVA"));
                ART.putNull("HasChildren");
                // Each child is updated by its own Codigo through a bound argument, so the update
                // touches exactly that row.
                gds_Articulos.Modify("tm_Articulos", ART, "Codigo=?", new String[]{CUR.getString("Codigo")});
                CUR.moveToNext();
            }

            gds_Articulos.RefreshCursor();
            gds_Articulos.CloseDataConnection();
            gds_Articulos.Destroy();

        }
    };


    /**
     * Holds the layout returned by InstantiatePage; Close empties it and drops the reference.
     */
    private LinearLayout TMP;

	/**
	 * Read once in the constructor; the article and family cards compare it with SIODROIDONE,
	 * SIODROIDPRO and SIODROIDSERVER to choose price editors, visible tabs and multi-language
	 * naming.
	 */
	cLicenseManager.LicenseKind LICENSEKIND=null;

    /**
     * Builds the page inside theParent. context must be assigned before InstantiatePage, because
     * that method gets the layout inflater through aArticulos.this.context. Codigo is registered
     * as the key column.
     */
    public aArticulos(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        context = theContext;
        Claves.add("Codigo");

        // Inflates the assist page and sets the caption text from the R.string.Articulos resource.
        InstantiatePage((LinearLayout) theParent, R.string.Articulos);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        LICENSEKIND = cLicenseManager.getLicenseKind();

        // Help texts are pushed to the hosting form both as resource ids and as a help section
        // resolved through cHelpWrapper.
        form.setHelpCaption(R.string.Ayuda___Gestion_de_Familias_y_Articulos);
        form.setHelpMessage(R.string.HELPARTICULOS);
        form.setSHelpCaption("Ayuda___Gestion_de_Familias_y_Articulos");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos));

        // Two layers are added with 250 and -1 as their size argument.
        AddLayer(true, 250, false);
        AddLayer(true, -1, false);

        pEnum.pageLayout layout = PageLayout;
        PageLayout = pEnum.pageLayout.Manual;

        // The hosting form's menu and the form itself are kept so the page can work with the
        // activity that shows it.
        ActivityMenu = form.ActivityMenu;

        ActivityForm = form;

        // Instance field initialisers run before the constructor body, so ODAEL_MODULE already
        // holds its listener when it is registered here.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Central action dispatcher. Custom actions compare action.getCodigo() with Diferenciaciones,
     * Duplicar, OrdenaF and OrdenaA, and any Custom action returns true even when no code matches.
     * Edit and Insert open the family card for source "main" or the article card for "articulos"
     * and return true. Delete returns true only when it blocks one of the fixed protected codes;
     * otherwise it breaks out and the method returns false, as it does for every other action
     * kind.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:
                    // The four code checks are independent ifs, not else-ifs; each code is
                    // distinct, so at most one branch runs per action.
                    if (pBasics.isEquals(action.getCodigo(), "Diferenciaciones")) {
                        ExecDiferenciaciones();
                    }
                    if (pBasics.isEquals(action.getCodigo(), "Duplicar")) {
                        ExecDuplicar();
                    }

                    // Reordering families: a listener is attached to the families grid component
                    // and then Reordena is called on the same component. The listener receives the
                    // codes in their new order and writes Orden 0, 1, 2 and so on. Example: a list
                    // [B, A, C] stores B=0, A=1, C=2, matching the "order by Orden, Nombre" of the
                    // families query.
                    if (pBasics.isEquals(action.getCodigo(), "OrdenaF")) {
                        ((gsEditGridView) ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias").getComponentReference()).getComponent())
                                .setOnReordenaListener(new gsEditGridView.OnReordenaListener() {
                                    @Override
                                    public void onReordena(ArrayList<String> listaOrdenada) {
                                        if (listaOrdenada != null) {
                                            // order_cod starts at 0 and rises by one per code, so
                                            // Orden values follow list positions with no gaps.
                                            int order_cod = 0;

                                            for (String codigo : listaOrdenada) {
                                                // A fresh gsGenericDataSource is built per code only
                                                // to call Modify; no query is activated on it.
                                                gsGenericDataSource TEST = new gsGenericDataSource(null);
                                                TEST.setConnectionId("main");
                                                ContentValues CV = new ContentValues();

                                                CV.put("Orden", order_cod);
                                                TEST.Modify("tm_Familias", CV, "Codigo = '" + pBasics.Normalize(codigo) + "'", null);

                                                order_cod++;
                                            }
                                            // After all Orden values are written the families
                                            // source is re-read; the move to the first row is
                                            // wrapped in a try whose exception is discarded.
                                            GetDataSourceFindById("main").RefreshCursor();

                                            try {
                                                GetDataSourceFindById("main").GetCursor().moveToFirst();
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                });
                        ((gsEditGridView) ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias").getComponentReference()).getComponent())
                                .Reordena();
                    }

                    // Same reordering for articles on the Grv_Articulos grid, writing
                    // tm_Articulos.Orden and then refreshing the "articulos" source instead of
                    // "main".
                    if (pBasics.isEquals(action.getCodigo(), "OrdenaA")) {
                        ((gsEditGridView) ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos").getComponentReference()).getComponent())
                                .setOnReordenaListener(new gsEditGridView.OnReordenaListener() {
                                    @Override
                                    public void onReordena(ArrayList<String> listaOrdenada) {
                                        if (listaOrdenada != null) {
                                            int order_cod = 0;

                                            for (String codigo : listaOrdenada) {
                                                gsGenericDataSource TEST = new gsGenericDataSource(null);
                                                TEST.setConnectionId("main");
                                                ContentValues CV = new ContentValues();

                                                CV.put("Orden", order_cod);
                                                TEST.Modify("tm_Articulos", CV, "Codigo = '" + pBasics.Normalize(codigo) + "'", null);

                                                order_cod++;
                                            }
                                            GetDataSourceFindById("articulos").RefreshCursor();

                                            try {
                                                GetDataSourceFindById("articulos").GetCursor().moveToFirst();
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                });
                        ((gsEditGridView) ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos").getComponentReference()).getComponent())
                                .Reordena();
                    }

                    return true;
                // Edit opens a card in Edit mode for whichever source the action targets, after
                // the protected-code checks.
                case Edit:

                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        // The family with code ARBEID cannot be edited; the user gets the
                        // permission alert and the action is reported as handled.
                        if (pBasics.isEquals("ARBEID", GetDataSourceFindById("main").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        // The card receives this page's data sources and builds its layout on the
                        // "main" source, so it edits the family that is current there.
                        aFamilias_Card cI_I = new aFamilias_Card(getWindowParent(), context);

                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Familia_existente));
                        cI_I.setCardKind(pEnum.CardKind.Edit);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.setDataSources(getDataSources());
                        cI_I.CreateLayout("main");

                    }

                    // Two article codes, ARBEIDIN and ARBEIDUIT, are refused in the same way
                    // before the article card opens.
                    if (pBasics.isEquals(action.getDataSourceId(), "articulos")) {
                        if (pBasics.isEquals("ARBEIDIN", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        if (pBasics.isEquals("ARBEIDUIT", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        // The article card edits the current row of "articulos"; its own
                        // CreateDataConnection is empty, so every source it uses comes from
                        // setDataSources.
                        aArticulos_Card cI_I = new aArticulos_Card(getWindowParent(), context);

                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
                        cI_I.setCardKind(pEnum.CardKind.Edit);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.setDataSources(getDataSources());
                        cI_I.CreateLayout("articulos");
                    }

                    return true;
                // Insert opens the same cards in Insert mode; there are no protected-code checks
                // because there is no existing row to protect.
                case Insert:

                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        aFamilias_Card cI_I = new aFamilias_Card(getWindowParent(), context);

                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Familia));
                        cI_I.setCardKind(pEnum.CardKind.Insert);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.setDataSources(getDataSources());
                        cI_I.CreateLayout("main");
                    }

                    if (pBasics.isEquals(action.getDataSourceId(), "articulos")) {
                        aArticulos_Card cI_I = new aArticulos_Card(getWindowParent(), context);

                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Articulo));
                        cI_I.setCardKind(pEnum.CardKind.Insert);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.setDataSources(getDataSources());
                        cI_I.CreateLayout("articulos");
                    }

                    return true;
                // Delete only guards the protected codes; an allowed delete leaves the switch by
                // break, so the dispatcher returns false and does not consume the action itself.
                case Delete:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        if (pBasics.isEquals("ARBEID", GetDataSourceFindById("main").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                    }

                    if (pBasics.isEquals(action.getDataSourceId(), "articulos")) {
                        if (pBasics.isEquals("ARBEIDIN", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        if (pBasics.isEquals("ARBEIDUIT", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                    }
                    break;
            }

            return false;
        }
    };

    /**
     * Confirm handler for the duplicate dialog. On button 0 it saves the dialog's switch states,
     * rejects a code that already exists in tm_Articulos, copies the current article with
     * DuplicarArticulo, re-reads the list and, when the open switch is on, opens an edit card on
     * the new row. It returns false when the code exists or when duplication throws; every other
     * path returns true.
     */
    protected OnNuevoCodigoButtonClickHandler cIF_C_NuevoCodigoButtonClick = new OnNuevoCodigoButtonClickHandler() {
        @Override
        public Boolean NuevoCodigo(Object sender, int ButtonId, String newvalue) {
            if (ButtonId == 0) {
                ((aArticulos_NuevoCodigo) sender).SaveToPrefs();

                boolean EXISTE;
                gsGenericDataSource TEST = new gsGenericDataSource(null);
                TEST.setConnectionId("main");
                TEST.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(newvalue) + "'");
                TEST.ActivateDataConnection(false);
                // A count above zero for the normalised code means the code is taken.
                if (TEST.GetCursor().getCursor().getCount() > 0)
                    EXISTE = true;
                else
                    EXISTE = false;
                TEST.CloseDataConnection();
                TEST.Destroy();

                if (EXISTE) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_codigo_de_articulo_seleccionado_ya_existe_), "");
                    return false;
                }

                try {
                    // newvalue and NEWCODIGO come from the same Ed_Referencia editor: the dialog
                    // passes that editor's value as newvalue, and getCodigo reads it again.
                    String NEWCODIGO = ((aArticulos_NuevoCodigo) sender).getCodigo();
                    String NEWNOMBRE = ((aArticulos_NuevoCodigo) sender).getNombre();
                    boolean DUPSTOCKS = ((aArticulos_NuevoCodigo) sender).getDupStocks();
                    boolean DUPPACKS = ((aArticulos_NuevoCodigo) sender).getDupPacks();
                    boolean DUPSUPLEMENTOS = ((aArticulos_NuevoCodigo) sender).getDupSupplements();
                    boolean DUPMODIFICADORES = ((aArticulos_NuevoCodigo) sender).getDupModifiers();
                    boolean DUPOPEN = ((aArticulos_NuevoCodigo) sender).getDupOpen();

                    // The source code is read from the current "articulos" row before
                    // RefreshCursor below moves the cursor, so the copy is made from the row the
                    // user had selected.
                    DuplicarArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"),
                            NEWCODIGO, NEWNOMBRE,
                            DUPSTOCKS,
                            DUPPACKS,
                            DUPSUPLEMENTOS,
                            DUPMODIFICADORES);

                    // After the refresh the cursor is placed on the first row before the search
                    // for the new code starts.
                    GetDataSourceFindById("articulos").RefreshCursor();
                    GetDataSourceFindById("articulos").GetCursor().getCursor().moveToFirst();

                    // The scan stops on the row whose Codigo equals newvalue, leaving the shared
                    // cursor there, so the edit card opened below works on the new article.
                    // Example: rows A, B, NEW stop at the third row.
                    pCursor PAR = GetDataSourceFindById("articulos").GetCursor();

                    PAR.moveToFirst();
                    while (!PAR.getCursor().isAfterLast()) {
                        if (pBasics.isEquals(PAR.getString("Codigo"), newvalue)) {
                            // With the cursor parked on the matching row its position is zero or
                            // more, and the card is opened only if the open switch was on.
                            if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() >= 0) {
                                if (DUPOPEN) {
                                    aArticulos_Card cI_E = new aArticulos_Card(getWindowParent(), context);

                                    cI_E.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
                                    cI_E.setCardKind(pEnum.CardKind.Edit);
                                    cI_E.setCardParent(getWindowParent());
                                    cI_E.setDataSources(getDataSources());
                                    cI_E.CreateLayout("articulos");
                                }
                            }

                            return true;
                        }

                        PAR.moveToNext();
                    }

                    // Reached when the new code is not among the refreshed rows; the dialog still
                    // gets true and no card opens.
                    return true;

                } catch (Exception E) {
                    // Any exception from the duplication is shown with its message and stack
                    // trace, and false is returned to the dialog.
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, E.getMessage(), E.getStackTrace());
                    return false;
                }
            }

            // Button ids other than 0 (the cancel path passes 1) simply return true.
            return true;
        }
    };

    /**
     * LayoutInflater.inflate with a non-null root attaches the page to View and returns that root,
     * so TMP ends up referencing the caller's LinearLayout itself. viewRoot is then set to the
     * assistpagebody view, and the caption is written both to the title TextView (in bold) and to
     * the card caption.
     */
    public void InstantiatePage(LinearLayout View, int idCaption) {

        TMP = (LinearLayout)((LayoutInflater)
                aArticulos.this.context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.assistpage, View);

        ////////////////////////////////////
        ////////////////////////////////////
        //							    //
        // EN ESTE MOMENTO ESTAMOS A    //
        // NIVEL DE CONTROLES           //
        //                              //
        ////////////////////////////////////
        ////////////////////////////////////

        aArticulos.this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
                .setText(cCommon.getLanguageString(idCaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
                .setTypeface(psCommon.tf_Bold);
        // The same translated caption is stored as the card caption.
        aArticulos.this.setCardCaption(cCommon.getLanguageString(idCaption));
    }


    /**
     * Calls the base Close first, then removes every child view from TMP, which is the parent
     * layout passed to InstantiatePage, and clears the reference. The null check lets a second
     * Close do nothing.
     */
    @Override
    public void Close() {
        super.Close();

        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

    }


    /**
     * Declares the fields of every data source the page and its cards use. Families and articles
     * carry domains, mandatory flags and defaults; tarifas, propiedades, suplementos,
     * modificadores, packs and pad declare the columns of the TMP_* tables that aArticulos_Card
     * creates. Each editor is configured right after its source's fields, since it looks those
     * fields up with FieldCollectionFindByName.
     */
    @Override
    public void CreateFields() {
        ////////////////////////////////////
        ////////////////////////////////////
        //							    //
        // EN ESTE MOMENTO ESTAMOS A    //
        // NIVEL DE CAMPOS              //
        //                              //
        ////////////////////////////////////
        ////////////////////////////////////
        // FAMILIAS ///////////////////////
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_FAMILIA");
        // Family fields: Codigo (declared just above) draws its next value from the NEXT_FAMILIA
        // domain, and Orden from DM_NEXT_ORDEN_FAMILIAS.
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        // Visible defaults to "A" and is used below as the grid's selected flag.
        FieldAdd("main", "Visible", "DM_FAMILIAVISIBLE", true, false, "A");
        FieldAdd("main", "Orden", "DM_ORDEN_FAMILIAS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_FAMILIAS");
        FieldAdd("main", "Imagen", "DM_IMAGEN", false, false);
        FieldAdd("main", "Color", "", false, false, null); //Campo para definir el color de una familia/articulo

        // Families grid in view "main", bound to the "main" source.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Familias", null, 20, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Familias), GetDataSourceFindById("main"), true, "", 0);
        gsEditor jADFamilias = aArticulos.this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias");
        // One column (two on low resolution), nine rows and fixed 125 by 45 cells; items are
        // sorted by Orden and then by text, not by code or count.
        jADFamilias.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        jADFamilias.setGridItemsType("Familia1");
        jADFamilias.setGridCellsCanDecreaseSize(false);
        jADFamilias.setGridCellsCanIncreaseSize(false);
        jADFamilias.setGridCols(1);
        jADFamilias.setGridColsLow(2);
        jADFamilias.setGridRows(9);
        jADFamilias.setGridItemsWidth(125);
        jADFamilias.setGridItemsHeight(45);
        jADFamilias.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        // Codigo, Imagen, Orden, Visible, Nombre and Color are handed to the grid as its code,
        // image, order, selected-flag, text and colour fields.
        jADFamilias.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jADFamilias.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
        jADFamilias.setFieldOrder(GetDataSourceFindById("main").FieldCollectionFindByName("Orden"));
        jADFamilias.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Visible"));
        jADFamilias.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        jADFamilias.setFieldColor(GetDataSourceFindById("main").FieldCollectionFindByName("Color"));
        jADFamilias.setGridOrderByCode(false);
        jADFamilias.setGridOrderByCount(false);
        jADFamilias.setGridOrderByOrder(true);
        jADFamilias.setGridOrderByText(true);
        // With GridCanChangeValues off the grid is used for selection and ordering only.
        jADFamilias.setGridCanChangeValues(false);

        // ARTICULOS //////////////////////
        FieldAdd("articulos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
        // Article fields follow. Codigo (declared just above) draws its next value from
        // NEXT_ARTICULO.
        FieldAdd("articulos", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("articulos", "NombreCocina", "DM_NOMBRE_60", false, false);
        FieldAdd("articulos", "Familia", "DM_CODIGO_20", true, false);
        FieldAdd("articulos", "CodBarras", "DM_CODIGO_20", false, false);
        FieldAdd("articulos", "Estado", "DM_ESTADO", true, false, "A");
        // Favorito defaults to "N"; the duplicate and variant code writes an empty string for it
        // instead.
        FieldAdd("articulos", "Favorito", "DM_FAVORITO", false, false, "N");

        //Para saber si se puede cambiar el precio en el ticket
        if (gsRegionData.GetConfigBoolean("CHANGE_PRICE_TICKET") == false) {
            // The PrecioLibre default depends on CHANGE_PRICE_TICKET: "N" when the option is
            // false, "U" otherwise. Both use the DM_ESTADO domain.
            FieldAdd("articulos", "PrecioLibre", "DM_ESTADO", true, false, "N");
        } else {
            FieldAdd("articulos", "PrecioLibre", "DM_ESTADO", true, false, "U");
        }
        // Tipo defaults to "1"; aArticulos_Card.InitTabs enables different tabs for types "1", "2"
        // and "3".
        FieldAdd("articulos", "Tipo", "DM_CODIGO_20", true, false, "1");
        FieldAdd("articulos", "Orden", "DM_ORDEN_ARTICULOS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_ARTICULOS");
        FieldAdd("articulos", "Imagen", "DM_IMAGEN", false, false);
        FieldAdd("articulos", "IVA", "DM_IMPUESTOS", true, false);
        FieldAdd("articulos", "IVA2", "DM_IMPUESTOS", true, false);
        // HasChildren is set to "S" by the variant code while a master has children and to null
        // otherwise; the button grid shows it through setFieldHasChildren.
        FieldAdd("articulos", "HasChildren", "DM_NOMBRE_20", false, false);
        FieldAdd("articulos", "Balanza", "DM_BALANZA_ARTICULO", true, false, "N");
        FieldAdd("articulos", "Color", "", false, false, (Object) null);
        FieldAdd("articulos", "StMax", "DM_NUMERIC_3DEC", false, false, (Object) null);
        FieldAdd("articulos", "StMin", "DM_NUMERIC_3DEC", false, false, (Object) null);
        FieldAdd("articulos", "GrupoProd", "DM_GRUPOS_PRODUCCION", false, false, (Object) null);
        FieldAdd("articulos", "TipoPack", "DM_PACKS", false, false, (Object) null);
        FieldAdd("articulos", "ControlaStock", "DM_CONTROLASTOCK", true, false, "N");
        FieldAdd("articulos", "Devolucion", "DM_DEVOLUCION", true, false, "S");
        FieldAdd("articulos", "FuerzaModificadores", "DM_FUERZAMODIFICADORES", true, false, "N");
        FieldAdd("articulos", "FuerzaSuplementos", "DM_FUERZASUPLEMENTOS", true, false, "N");
        FieldAdd("articulos", "Visible", "DM_VISIBLE", true, false, "S");
        FieldAdd("articulos", "UnidadCodigo", "DM_UNIDADES", true, false, "U");
        // UnidadValor defaults to 0F; the card's ViewInitialized also fills UnidadCodigo with "U"
        // when it is empty.
        FieldAdd("articulos", "UnidadValor", "DM_VISIBLE", true, false, 0F);
        FieldAdd("articulos", "VenderSinStock", "DM_ESTADO", true, false, "A");
        FieldAdd("articulos", "VendingCode", "DM_NOMBRE_60", false, false, "");
        FieldAdd("articulos", "AgeVerification", "DM_ACTIVO", false, false, "N");


        // Button that switches view "main" to the table view; its click action is attached after
        // the article grid is set up.
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid",
                null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla),
                GetDataSourceFindById("main"), false, "", 1);

        // Articles grid in view "main", bound to "articulos" but placed in the "main" view next to
        // the families grid.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos), GetDataSourceFindById("articulos"), true, "", 1);
        gsEditor jADArticulos = aArticulos.this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
        jADArticulos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        jADArticulos.setGridItemsType("Articulo");
        jADArticulos.setGridCellsCanDecreaseSize(true);
        jADArticulos.setGridCellsCanIncreaseSize(true);
        // Six columns (three on low resolution), four rows and 95 by 105 cells that may grow or
        // shrink, sorted by Orden and then by text.
        jADArticulos.setGridCols(6);
        jADArticulos.setGridColsLow(3);
        jADArticulos.setGridRows(4);
        jADArticulos.setGridItemsWidth(95);
        jADArticulos.setGridItemsHeight(105);
        jADArticulos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jADArticulos.setFieldCodigo(GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"));
        jADArticulos.setFieldImage(GetDataSourceFindById("articulos").FieldCollectionFindByName("Imagen"));
        jADArticulos.setFieldOrder(GetDataSourceFindById("articulos").FieldCollectionFindByName("Orden"));
        // Estado is the selected flag here, while families use Visible.
        jADArticulos.setFieldSelected(GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"));
        jADArticulos.setFieldTexto(GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"));
        jADArticulos.setFieldHasChildren(GetDataSourceFindById("articulos").FieldCollectionFindByName("HasChildren"));
        jADArticulos.setFieldColor(GetDataSourceFindById("articulos").FieldCollectionFindByName("Color"));
        jADArticulos.setGridOrderByCode(false);
        jADArticulos.setGridOrderByCount(false);
        jADArticulos.setGridOrderByOrder(true);
        jADArticulos.setGridOrderByText(true);
        jADArticulos.setGridCanChangeValues(false);


        // The ButtonGrid action is declared in CreateActions on action set "main", with ChangeView
        // to "grid".
        aArticulos.this.GetDataViewFindById("main")
                .EditorCollectionFindByName("Bt_ButtonGrid")
                .setActionOnClick(
                        aArticulos.this.GetDataActionFindById("main")
                                .ActionCollectionFindByName("ButtonGrid"));

        //Vista Rejilla /////////////////////////////////////////////////////////////////////////////////////////
        ///////////// FAMILIAS ////////////////////////////////////////////////////////////////////////
        EditorAdd("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Familias", null, 20, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Familias), GetDataSourceFindById("main"), true, "", 0);

        // The table view repeats the families grid with the same settings, so families look the
        // same in both views.
        gsEditor jADFamiliasGrid = aArticulos.this.GetDataViewFindById("grid").EditorCollectionFindByName("Grv_Familias");
        jADFamiliasGrid.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        jADFamiliasGrid.setGridItemsType("Familia1");
        jADFamiliasGrid.setGridCellsCanDecreaseSize(false);
        jADFamiliasGrid.setGridCellsCanIncreaseSize(false);
        jADFamiliasGrid.setGridCols(1);
        jADFamiliasGrid.setGridColsLow(2);
        jADFamiliasGrid.setGridRows(9);
        jADFamiliasGrid.setGridItemsWidth(125);
        jADFamiliasGrid.setGridItemsHeight(45);
        jADFamiliasGrid.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jADFamiliasGrid.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jADFamiliasGrid.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
        jADFamiliasGrid.setFieldOrder(GetDataSourceFindById("main").FieldCollectionFindByName("Orden"));
        jADFamiliasGrid.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Visible"));
        jADFamiliasGrid.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        jADFamiliasGrid.setFieldColor(GetDataSourceFindById("main").FieldCollectionFindByName("Color"));
        jADFamiliasGrid.setGridOrderByCode(false);
        jADFamiliasGrid.setGridOrderByCount(false);
        jADFamiliasGrid.setGridOrderByOrder(true);
        jADFamiliasGrid.setGridOrderByText(true);
        jADFamiliasGrid.setGridCanChangeValues(false);

        ///////////// BOTÓN DE VISTA //////////////////////////////////////////////////////////////////
        EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false, "", 1);

        ///////////// ARTICULOS ///////////////////////////////////////////////////////////////////////
        EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos), GetDataSourceFindById("articulos"), true, "", 1);
        // Columns of the table view: Codigo, Nombre and Estado, each child of Gr_Articulos.
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

        ///////////// CONSIGO EL BOTON DE VISTA ///////////////////////////////////////////////////////
        aArticulos.this.GetDataViewFindById("grid")
                .EditorCollectionFindByName("Bt_ButtonGridView")
                .setActionOnClick(
                        aArticulos.this.GetDataActionFindById("grid")
                                .ActionCollectionFindByName("ButtonGridView"));

        //Tarifas
        FieldAdd("tarifas", "Codigo", "DM_CODIGO_20", true, true);
        // tarifas mirrors the TMP_TARIFAS1 columns. Importe and Impuesto are the editable money
        // and tax values that aArticulos_Card.TableToTarifas writes back to tm_TarifasArticulos.
        FieldAdd("tarifas", "Nombre", "DM_NOMBRE_60", true, true);
        FieldAdd("tarifas", "TipoTarifa", "DM_TIPO_TARIFA", true, true);
        FieldAdd("tarifas", "Importe", "DM_MONEY", false, false);
        FieldAdd("tarifas", "Impuesto", "DM_IMPUESTOS", false, false);

        //Propiedades
        FieldAdd("propiedades", "Codigo", "DM_CODIGO_20", true, true);
        // propiedades mirrors TMP_PROPIEDADES1: the property Codigo and Nombre, the chosen Valor
        // and its display name Valor_Nombre.
        FieldAdd("propiedades", "Nombre", "DM_NOMBRE_60", true, true);
        FieldAdd("propiedades", "Valor", "DM_NOMBRE_60", true, true);
        FieldAdd("propiedades", "Valor_Nombre", "DM_NOMBRE_60", true, true);


        //Suplementos
        FieldAdd("suplementos", "Codigo", "DM_CODIGO_50", true, true);
        // suplementos and modificadores each hold a code and a name per line of the card's
        // temporary lists.
        FieldAdd("suplementos", "Nombre", "DM_NOMBRE_60", true, true);

        //Modificadores
        FieldAdd("modificadores", "Codigo", "DM_CODIGO_50", true, true);
        FieldAdd("modificadores", "Nombre", "DM_NOMBRE_60", true, true);

        //Packs
        FieldAdd("packs", "Codigo", "DM_CODIGO_50", true, true);
        // packs keeps Grupo and its display name NombreGrupo besides the product code and name,
        // matching TMP_PACKS1.
        FieldAdd("packs", "Nombre", "DM_NOMBRE_60", true, true);
        FieldAdd("packs", "Grupo", "DM_CODIGO_20", true, true);
        FieldAdd("packs", "NombreGrupo", "DM_NOMBRE_60", true, true);


        //Articulos Complementarios
        FieldAdd("pad", "Codigo", "DM_CODIGO_50", true, true);
        // pad holds the image and info text that TableToPad saves into tm_ArticulosPad.
        FieldAdd("pad", "Imagen", "DM_IMAGEN", false, false);
        FieldAdd("pad", "Info", "DM_MEMO", false, false);

    }

    /**
     * Declares the queries. Families are read from tm_Familias, limited to AUTOCREATECODFAMILIA
     * when it is non-empty; its quotes are doubled, so O'Neil becomes O''Neil inside the literal.
     * Articles exclude rows whose PerteneceA is set, so variant children never show in the main
     * lists. The six tab sources get empty queries on the "internal" connection, and
     * aArticulos_Card later points them at its TMP_* tables.
     */
    @Override
    public void CreateDataConnection() {


        ////////////////////////////////////
        ////////////////////////////////////
        //							    //
        // EN ESTE MOMENTO ESTAMOS A    //
        // NIVEL DE DATOS               //
        //                              //
        ////////////////////////////////////
        ////////////////////////////////////
        if (pBasics.isNotNullAndEmpty(AUTOCREATECODFAMILIA)) {
            //Query Familias
            QueryAdd("main",
                    "SELECT * FROM tm_Familias where Codigo = '" + AUTOCREATECODFAMILIA.replace("'", "''") + "' order by Orden, Nombre",
                    "main");
        } else {
            //Query Familias
            QueryAdd("main",
                    "SELECT * FROM tm_Familias order by Orden, Nombre",
                    "main");
        }

        //Query Articulos
        QueryAdd("articulos",
                "SELECT * FROM tm_Articulos where (PerteneceA is null or PerteneceA = '') order by Orden, Nombre",
                "main", true);


        ////////////////////////////////////
        ////////////////////////////////////
        //							    //
        // CREAMOS LOS Subscriptores    //
        //                              //
        ////////////////////////////////////
        ////////////////////////////////////
        gsSubscriptor sub = new gsSubscriptor();
        // The subscriptor targets the "articulos" source and takes its values from the families
        // source.
        sub.setSubscriptorName("name");

        sub.setSubscriptorDestination(GetDataSourceFindById("articulos"));

        // Source "familia" is the families data source; the field map pairs its Codigo with the
        // articles' Familia, and AttachBinding activates the link.
        gsSubscriptorSource ssource = sub.AddSource("familia", GetDataSourceFindById("main"));

        ssource.AddFieldMap("Codigo", "Familia");

        ssource.AttachBinding();


        ////////////////////////////////////
        ////////////////////////////////////
        //							    //
        // CREAMOS LAS EVENTOS          //
        // DE DATASOURCE Y ACTIONs      //
        //                              //
        ////////////////////////////////////
        ////////////////////////////////////
        GetDataSourceFindById("articulos").addOnAfterModify(aArticulos_OnAfterModify);

        // These hooks are registered on the page's "articulos" and "main" sources, so every
        // insert, modify or delete that goes through them runs the price-row creation, child
        // propagation or delete checks defined above.
        GetDataSourceFindById("articulos").addOnAfterInsert(aArticulos_OnAfterInsert);

        GetDataSourceFindById("articulos").addOnBeforeDelete(cArticulos_OnBeforeDelete);

        // Families only get a before-delete check; after-post work for families sits in
        // aFamilias_Card.
        GetDataSourceFindById("main").addOnBeforeDelete(cFamilias_OnBeforeDelete);

        //Query Tarifas
        QueryAdd("tarifas",
                "",
                "internal");

        //Query Propiedades
        QueryAdd("propiedades",
                "",
                "internal");

        //Query Suplementos
        QueryAdd("suplementos",
                "",
                "internal");

        //Query Modificadores
        QueryAdd("modificadores",
                "",
                "internal");

        //Query Packs
        QueryAdd("packs",
                "",
                "internal");

        //Query Articulos Complementarios
        QueryAdd("pad",
                "",
                "internal");
    }

    @Override
    public void CreateActions() {

        CreateDefaultActions("mainfamilias", "main");
        CreateDefaultActions("mainarticulos", "articulos");
        CreateDefaultActions("gridfamilias", "main");
        CreateDefaultActions("gridarticulos", "articulos");

        // ButtonGrid switches from "main" to "grid", and ButtonGridView switches back; each is
        // attached to the matching view button in CreateFields.
        ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

        // Icon variant depends on the action bar color of the current layout
        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "")) {
            // OrdenaF is added to action set "main", not "mainfamilias", so CreateToolBar looks it
            // up there. Its data source argument is null.
            ActionAdd("main", 3, "OrdenaF", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1");
            ActionAdd("mainarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar");
            ActionAdd("gridarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar");
        } else {
            ActionAdd("main", 3, "OrdenaF", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1_black");
            ActionAdd("mainarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar_black");
            ActionAdd("gridarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar_black");
        }

        // The config is read once here and again in CreateToolBar; a null value or any text other
        // than "S" disables the action.
        String resultado = gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO");

        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "")) {
            ActionAdd("mainarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones");
            ActionAdd("gridarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones");
            // OrdenaA is only added to the "mainarticulos" set, so reordering articles is offered
            // in the button view and not in the table view.
            ActionAdd("mainarticulos", 5, "OrdenaA", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1");
        } else {
            ActionAdd("mainarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones_black");
            ActionAdd("gridarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones_black");
            ActionAdd("mainarticulos", 5, "OrdenaA", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1_black");
        }

        // The actions are created first and disabled afterwards, so they stay in the sets and
        // their lookups by name still succeed.
        if (!pBasics.isEquals(resultado, "S")) {
            GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
            GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        }

        // The Insert actions created by CreateDefaultActions are retitled so each toolbar shows
        // which kind of record it adds.
        GetDataActionFindById("mainfamilias").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));
        GetDataActionFindById("gridfamilias").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));
        GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));
        GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));

    }

    /**
     * Builds four default toolbars: families at position 0 and articles at position 1 for view
     * "main", and the same for view "grid". Custom buttons are then added from the action sets
     * created in CreateActions. Diferenciaciones is disabled on the toolbar copies as well, using
     * the same "S" check.
     */
    @Override
    public void CreateToolBar() {

        String resultado = gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO");

        CreateDefaultToolBar("mainfamilias", "main", "mainfamilias", 0, "main");
        CreateDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 1, "main");
        CreateDefaultToolBar("gridfamilias", "main", "gridfamilias", 0, "grid");
        CreateDefaultToolBar("gridarticulos", "articulos", "gridarticulos", 1, "grid");

        // OrdenaF comes from action set "main", matching where CreateActions put it.
        ToolBarActionAdd("mainfamilias", GetDataActionFindById("main").ActionCollectionFindByName("OrdenaF"));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Duplicar"));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones"));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("OrdenaA"));
        ToolBarActionAdd("gridarticulos", GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Duplicar"));
        ToolBarActionAdd("gridarticulos", GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones"));

        // Both the action and its toolbar entry have to be disabled; CreateActions only handled
        // the action.
        if (!pBasics.isEquals(resultado, "S")) {
            GetDataToolBarFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
            GetDataToolBarFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        }

    }

    /**
     * Auto-create path: when AUTOCREATEARTICULO is set, an insert card for a new article opens as
     * soon as the view is ready, and its close result is forwarded to ArticuloCreatedListener.
     */
    @Override
    public void ViewInitialized() {

        if (AUTOCREATEARTICULO) {

            aArticulos_Card cI_I = new aArticulos_Card(this.getWindowParent(), this.context);

            cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Articulo));
            // The family code is copied to the card, and its ViewInitialized presets Ed_Familia
            // with it on insert.
            cI_I.AUTOCREATECODFAMILIA = AUTOCREATECODFAMILIA;
            cI_I.setCardKind(pEnum.CardKind.Insert);
            cI_I.setCardParent(this.getWindowParent());
            cI_I.setDataSources(this.getDataSources());
            cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
                @Override
                public void Listener(boolean result) {
                    if (ArticuloCreatedListener != null) ArticuloCreatedListener.Completed(result);
                }
            });

            // The card builds its layout on "articulos", the same source the Insert action uses.
            cI_I.CreateLayout("articulos");

        }

    }

    /**
     * Opens the variants card for the selected article. A cursor position below zero means no row
     * is selected and only an alert is shown. Master is assigned before CreateLayout so it is in
     * place when the card builds its queries, which read it.
     */
    protected void ExecDiferenciaciones() {

        if (this.GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() < 0) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
        } else {
            aArticulosDiferenciaciones cIF_C = new aArticulosDiferenciaciones(this.getWindowParent(), this.context);
            cIF_C.Master = this.GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
            cIF_C.setCardCaption(cCommon.getLanguageString(R.string.Gestionar_Diferenciaciones));
            cIF_C.setCardKind(pEnum.CardKind.Unbound);
            cIF_C.setCardParent(this.getWindowParent());
            cIF_C.CreateLayout("main");
        }

    }

    /**
     * Opens the duplicate dialog for the selected article, with the same no-selection guard. The
     * dialog gets cIF_C_NuevoCodigoButtonClick as its handler, which does the copy when the user
     * confirms.
     */
    protected void ExecDuplicar() {

        if (this.GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() < 0) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
        } else {
            aArticulos_NuevoCodigo cIF_C = new aArticulos_NuevoCodigo(this.getWindowParent(), this.context);
            cIF_C.setCardCaption(cCommon.getLanguageString(R.string.DUPLICATE_PRODUCT));
            cIF_C.setCardKind(pEnum.CardKind.Unbound);
            cIF_C.setCardParent(this.getWindowParent());
            cIF_C.setOnNuevoCodigoButtonClickHandler(cIF_C_NuevoCodigoButtonClick);
            cIF_C.CreateLayout("main");
        }

    }

    /**
     * Copies article ArtOrigen as ArtDestino with name NomDestino. The new row takes most columns
     * from the source, an empty barcode, Orden one above the current maximum and zero units sold.
     * Stock settings, supplement and production-group fields and modifier flags are copied only
     * with their switches. Property and pad rows are always copied; modifier, supplement and pack
     * links follow the flags.
     */
    public void DuplicarArticulo(String ArtOrigen, String ArtDestino, String NomDestino, boolean DUPSTOCKS, boolean DUPPACKS, boolean DUPSUPLEMENTOS, boolean DUPMODIFICADORES) {

        gsGenericDataSource ORIGEN = new gsGenericDataSource(null);
        ORIGEN.setConnectionId("main");
        ORIGEN.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(ArtOrigen) + "'");
        ORIGEN.ActivateDataConnection(false);

        // DESTINO is activated without a query; it is used only as the connection for the Insert
        // of the new article.
        gsGenericDataSource DESTINO = new gsGenericDataSource(null);
        DESTINO.setConnectionId("main");
        DESTINO.ActivateDataConnection(false);

        // ORGROW below is the source cursor placed on its first row; every value read from it
        // comes from that row.
        ORIGEN.GetCursor().moveToFirst();

        pCursor ORGROW = ORIGEN.GetCursor();

        ContentValues NEWROW = new ContentValues();

        NEWROW.put("Codigo", ArtDestino);
        NEWROW.put("Nombre", NomDestino);
        NEWROW.put("Familia", ORGROW.getString("Familia"));

        // Imagen is later set again from the source blob; ContentValues keeps the last value put
        // for a key, so the copy carries the source image.
        NEWROW.putNull("Imagen");

        // CodBarras starts empty instead of copied. The article card's before-post check skips
        // empty barcodes, so the copy does not collide with the source's barcode.
        NEWROW.put("CodBarras", "");
        NEWROW.put("Tipo", ORGROW.getString("Tipo"));
        NEWROW.put("PrecioLibre", ORGROW.getString("PrecioLibre"));
        NEWROW.put("Estado", ORGROW.getString("Estado"));

        // PerteneceA is copied with its null state, so duplicating a variant child makes a new
        // child of the same master.
        if (ORGROW.isNull("PerteneceA")) {
            NEWROW.putNull("PerteneceA");
        } else {
            NEWROW.put("PerteneceA", ORGROW.getString("PerteneceA"));
        }

        // Orden is derived from the current maximum. Example: a maximum of 41 gives 42; when
        // reading the value throws, 0 is used.
        gsGenericDataSource OOO = new gsGenericDataSource(null);
        OOO.setConnectionId("main");
        OOO.setQuery("SELECT max(Orden) FROM tm_Articulos");
        OOO.ActivateDataConnection(false);

        if (OOO.GetCursor().getCount() > 0) {

            OOO.GetCursor().moveToFirst();

            try {
                NEWROW.put("Orden", OOO.GetCursor().getInt(0) + 1);
            } catch (Exception ex) {
                NEWROW.put("Orden", 0);
            }

        } else {
            NEWROW.put("Orden", 0);
        }

        OOO.CloseDataConnection();
        OOO.Destroy();

        // Favorito is cleared, units sold start at 0 and HasChildren is null, because the copy has
        // no variants of its own.
        NEWROW.put("Favorito", "");
        NEWROW.put("UVendidas", 0);
        NEWROW.put("IVA", ORGROW.getString("IVA"));
        NEWROW.put("IVA2", ORGROW.getString("IVA2"));
        NEWROW.putNull("HasChildren");
        NEWROW.put("Balanza", ORGROW.getString("Balanza"));

        // A null UnidadValor is written as 0.0; otherwise the source float is copied.
        if (ORGROW.isNull("UnidadValor")) {
            NEWROW.put("UnidadValor", 0.0f);
        } else {
            NEWROW.put("UnidadValor", ORGROW.getFloat("UnidadValor"));
        }

        NEWROW.put("UnidadCodigo", ORGROW.getString("UnidadCodigo"));

        // With DUPSTOCKS the limits keep their null state and ControlaStock, Devolucion and
        // VenderSinStock are copied. Without it the limits are null and those three keys are
        // absent from NEWROW, so the insert sets no value for them.
        if (DUPSTOCKS) {

            if (!ORGROW.isNull("StMax")) {
                NEWROW.put("StMax", ORGROW.getFloat("StMax"));
            } else {
                NEWROW.putNull("StMax");
            }

            if (!ORGROW.isNull("StMin")) {
                NEWROW.put("StMin", ORGROW.getFloat("StMin"));
            } else {
                NEWROW.putNull("StMin");
            }

            NEWROW.put("ControlaStock", ORGROW.getString("ControlaStock"));

            NEWROW.put("Devolucion", ORGROW.getString("Devolucion"));
            NEWROW.put("VenderSinStock", ORGROW.getString("VenderSinStock"));

        } else {
            NEWROW.putNull("StMax");
            NEWROW.putNull("StMin");
        }

        // Color is copied with its null state, as an integer.
        if (ORGROW.isNull("Color")) {
            NEWROW.putNull("Color");
        } else {
            NEWROW.put("Color", ORGROW.getInt("Color"));
        }

        NEWROW.put("Imagen", ORGROW.getBlob("Imagen"));
        NEWROW.put("Visible", ORGROW.getString("Visible"));

        // FuerzaModificadores follows the modifiers switch, and GrupoProd with FuerzaSuplementos
        // follows the supplements switch.
        if (DUPMODIFICADORES) {
            NEWROW.put("FuerzaModificadores", ORGROW.getString("FuerzaModificadores"));
        }

        if (DUPSUPLEMENTOS) {
            NEWROW.put("GrupoProd", ORGROW.getString("GrupoProd"));
            NEWROW.put("FuerzaSuplementos", ORGROW.getString("FuerzaSuplementos"));
        }

        NEWROW.put("TipoPack", ORGROW.getString("TipoPack"));

        // DESTINO is not the page's "articulos" source, so the after-insert hook registered there
        // does not fire. It is called by hand to create the price rows for the new code, and the
        // list is then re-read.
        DESTINO.Insert("tm_Articulos", NEWROW);
        aArticulos_OnAfterInsert.onAfterInsert(this.GetDataSourceFindById("articulos").GetCursor(), NEWROW);
        this.GetDataSourceFindById("articulos").RefreshCursor();

        // Modifier links: each tm_ArticulosModificadores row of the source is inserted again under
        // ArtDestino with the same Codigo_Modificador.
        if (DUPMODIFICADORES) {

            gsGenericDataSource ORIGEN1 = new gsGenericDataSource(null);
            ORIGEN1.setConnectionId("main");
            ORIGEN1.setQuery("SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '" + pBasics.Normalize(ArtOrigen) + "'");
            ORIGEN1.ActivateDataConnection(false);

            gsGenericDataSource DESTINO1 = new gsGenericDataSource(null);
            DESTINO1.setConnectionId("main");
            DESTINO1.ActivateDataConnection(false);

            ORIGEN1.GetCursor().moveToFirst();

            while (!ORIGEN1.GetCursor().getCursor().isAfterLast()) {
                NEWROW = new ContentValues();
                NEWROW.put("Codigo_Articulo", ArtDestino);
                NEWROW.put("Codigo_Modificador", ORIGEN1.GetCursor().getString("Codigo_Modificador"));

                DESTINO1.Insert("tm_ArticulosModificadores", NEWROW);
                ORIGEN1.GetCursor().getCursor().moveToNext();
            }

            ORIGEN1.CloseDataConnection();
            ORIGEN1.Destroy();
            DESTINO1.CloseDataConnection();
            DESTINO1.Destroy();
        }

        // Supplement links, copied the same way into tm_ArticulosSuplementos.
        if (DUPSUPLEMENTOS) {

            gsGenericDataSource ORIGEN1 = new gsGenericDataSource(null);
            ORIGEN1.setConnectionId("main");
            ORIGEN1.setQuery("SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '" + pBasics.Normalize(ArtOrigen) + "'");
            ORIGEN1.ActivateDataConnection(false);

            gsGenericDataSource DESTINO1 = new gsGenericDataSource(null);
            DESTINO1.setConnectionId("main");
            DESTINO1.ActivateDataConnection(false);

            ORIGEN1.GetCursor().moveToFirst();

            while (!ORIGEN1.GetCursor().getCursor().isAfterLast()) {
                NEWROW = new ContentValues();
                NEWROW.put("Codigo_Articulo", ArtDestino);
                NEWROW.put("Codigo_Suplemento", ORIGEN1.GetCursor().getString("Codigo_Suplemento"));

                DESTINO1.Insert("tm_ArticulosSuplementos", NEWROW);
                ORIGEN1.GetCursor().getCursor().moveToNext();
            }

            ORIGEN1.CloseDataConnection();
            ORIGEN1.Destroy();
            DESTINO1.CloseDataConnection();
            DESTINO1.Destroy();
        }

        // Property values are copied with no switch: every Codigo_Propiedad and Valor_Propiedad
        // pair of the source is repeated for the new code.
        gsGenericDataSource ORIGEN1 = new gsGenericDataSource(null);
        ORIGEN1.setConnectionId("main");
        ORIGEN1.setQuery("SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo = '" + pBasics.Normalize(ArtOrigen) + "'");
        ORIGEN1.ActivateDataConnection(false);

        gsGenericDataSource DESTINO1 = new gsGenericDataSource(null);
        DESTINO1.setConnectionId("main");
        DESTINO1.ActivateDataConnection(false);

        ORIGEN1.GetCursor().moveToFirst();

        while (!ORIGEN1.GetCursor().getCursor().isAfterLast()) {
            NEWROW = new ContentValues();
            NEWROW.put("Codigo_Articulo", ArtDestino);
            NEWROW.put("Codigo_Propiedad", ORIGEN1.GetCursor().getString("Codigo_Propiedad"));
            NEWROW.put("Valor_Propiedad", ORIGEN1.GetCursor().getString("Valor_Propiedad"));

            DESTINO1.Insert("tm_ArticulosPropiedades", NEWROW);
            ORIGEN1.GetCursor().getCursor().moveToNext();
        }

        ORIGEN1.CloseDataConnection();
        ORIGEN1.Destroy();
        DESTINO1.CloseDataConnection();
        DESTINO1.Destroy();

        // Pack lines keep both Codigo_Pack and Grupo, so a product that sits in several groups is
        // copied once per group.
        if (DUPPACKS) {

            gsGenericDataSource ORIGEN2 = new gsGenericDataSource(null);
            ORIGEN2.setConnectionId("main");
            ORIGEN2.setQuery("SELECT * FROM tm_ArticulosPacks where Codigo_Articulo = '" + pBasics.Normalize(ArtOrigen) + "'");
            ORIGEN2.ActivateDataConnection(false);

            gsGenericDataSource DESTINO2 = new gsGenericDataSource(null);
            DESTINO2.setConnectionId("main");
            DESTINO2.ActivateDataConnection(false);

            ORIGEN2.GetCursor().moveToFirst();

            while (!ORIGEN2.GetCursor().getCursor().isAfterLast()) {
                ContentValues NEWROW1 = new ContentValues();
                NEWROW1.put("Codigo_Articulo", ArtDestino);
                NEWROW1.put("Codigo_Pack", ORIGEN2.GetCursor().getString("Codigo_Pack"));
                NEWROW1.put("Grupo", ORIGEN2.GetCursor().getString("Grupo"));

                DESTINO2.Insert("tm_ArticulosPacks", NEWROW1);
                ORIGEN2.GetCursor().getCursor().moveToNext();
            }

            ORIGEN2.CloseDataConnection();
            ORIGEN2.Destroy();
            DESTINO2.CloseDataConnection();
            DESTINO2.Destroy();

        }

        // Pad rows are always copied, keyed by Codigo, with their image blob and info text.
        gsGenericDataSource ORIGEN2 = new gsGenericDataSource(null);
        ORIGEN2.setConnectionId("main");
        ORIGEN2.setQuery("SELECT * FROM tm_ArticulosPad where Codigo = '" + pBasics.Normalize(ArtOrigen) + "'");
        ORIGEN2.ActivateDataConnection(false);

        gsGenericDataSource DESTINO2 = new gsGenericDataSource(null);
        DESTINO2.setConnectionId("main");
        DESTINO2.ActivateDataConnection(false);

        ORIGEN2.GetCursor().moveToFirst();

        while (!ORIGEN2.GetCursor().getCursor().isAfterLast()) {

            ContentValues NEWROW1 = new ContentValues();
            NEWROW1.put("Codigo", ArtDestino);
            NEWROW1.put("Imagen", ORIGEN2.GetCursor().getBlob("Imagen"));
            NEWROW1.put("Info", ORIGEN2.GetCursor().getString("Info"));

            DESTINO2.Insert("tm_ArticulosPad", NEWROW1);
            ORIGEN2.GetCursor().getCursor().moveToNext();
        }

        ORIGEN2.CloseDataConnection();
        ORIGEN2.Destroy();
        DESTINO2.CloseDataConnection();
        DESTINO2.Destroy();

        // The source and the destination connections are closed last, after every dependent copy
        // has read from them.
        ORIGEN.CloseDataConnection();
        ORIGEN.Destroy();
        DESTINO.CloseDataConnection();
        DESTINO.Destroy();
    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateFooterBar() {
    }

    /**
     * Small dialog card (430 by 240) that asks for the new code and name of a duplicate, plus five
     * on/off switches. OK validates that both texts are present and forwards the code through the
     * handler; cancel also notifies the handler. The getters read the editors directly, so they
     * are only meaningful while the layout exists.
     */
    public class aArticulos_NuevoCodigo extends  gsGenericData{

        gsEditor jADFamilias;

        /**
         * Configures the dialog card; it has no data connection of its own.
         */
        public aArticulos_NuevoCodigo(Object theParent, Context theContext) {
            super(null);

            this.DataTable = "tm_Familias";
            this.Claves.add("Codigo");

            this.context = theContext;

            this.setWindowParent(theParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(240);
            this.setCardWidth(430);

            pEnum.pageLayout TheLayout = this.PageLayout;
            this.PageLayout = pEnum.pageLayout.Single;

            // TheCard_OnButtonClick is a field initialiser, so it is assigned before this line
            // runs.
            this.setOnUnboundExitListener(TheCard_OnButtonClick);

        }

        @Override
        public void CreateToolBar() {

        }

        @Override
        public void CreateFooterBar() {

        }

        @Override
        public void CreateFilterBar() {

        }

        @Override
        public void CreateDataConnection() {

        }

        @Override
        public void CreateFields() {

            // All editors are unbound (null field). The two texts use DM_STRING, and the switches
            // use DM_DUPLICAR or DM_ABRIR; the getters treat the value "A" as on.
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null,  20, 80, 240, 65, cCommon.getLanguageString(R.string.Nuevo_Codigo), null, "DM_STRING", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null,  20, 81, 400, 65, cCommon.getLanguageString(R.string.Nuevo_Nombre), null, "DM_STRING", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Stocks", null,  20, 82, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_STOCKS), null, "DM_DUPLICAR", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Supplements", null,  21, 82, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_SUPPLEMENTS), null, "DM_DUPLICAR", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Modifiers", null,  20, 83, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_MODIFIERS), null, "DM_DUPLICAR", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Packs", null,  21, 83, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_PACKS), null, "DM_DUPLICAR", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Open", null,  20, 84, 200, 65, cCommon.getLanguageString(R.string.OPEN_NEW_PRODUCT), null, "DM_ABRIR", 0);

        }

        @Override
        public void CreateActions() {

        }

        @Override
        public void ManuallyCreateComponents() {
            // Nombre is marked mandatory here and again in ViewInitialized.
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setValueMandatory(true);
        }

        /**
         * Proposes a code and restores the switches. The next code comes from the NEXT_ARTICULO
         * domain: when it returns rows, GetNextCode is applied with the domain's lookup display
         * column and formatted with pattern "#", so a value of 57 becomes "57"; otherwise "1" is
         * proposed. Switch states come from default preferences, where missing keys count as true.
         */
        @Override
        public void ViewInitialized() {

            String valor = null;
            gsDataDomain GD;

            // Consulta del siguiente código
            gsEditor JAD = this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");

            // Get data....
            GD = gsDataDomainWrapper.InstanciaDomain("NEXT_ARTICULO");
            // GetAllValues can return null, which leads to the "1" default below.
            Object retorno = GD.GetAllValues();

            if( retorno != null){
                pCursor PC = (pCursor)retorno;
                PC.moveToFirst();

                // Pattern "#" prints no decimals and no grouping, using the application's decimal
                // symbols.
                DecimalFormat dFM = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols);
                if (PC.getCursor().getCount() > 0){
                    // Aplicar el lookup si lo hay
                    valor = dFM.format(GetNextCode(PC, GD.getDomain_Lookup().getLookupSourceDisplay()));
                } else{
                    // por defecto es 1
                    valor = "1";
                }
            } else {
                valor = "1";
            }

            JAD.SetCurrentValue(valor);

            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setValueMandatory(true);

            // valores por defecto de duplicar records
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
            // The preference keys art_dup_* are shared with SaveCurrentStates; with no saved value
            // every switch starts on ("A").
            if (SP.getBoolean("art_dup_stocks", true)) {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks").SetCurrentValue("A");
            } else  {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks").SetCurrentValue("I");
            }

            if (SP.getBoolean("art_dup_supplements", true)) {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements").SetCurrentValue("A");
            } else  {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements").SetCurrentValue("I");
            }

            if (SP.getBoolean("art_dup_modifiers", true)) {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers").SetCurrentValue("A");
            } else  {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers").SetCurrentValue("I");
            }

            if (SP.getBoolean("art_dup_packs", true)) {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs").SetCurrentValue("A");
            } else  {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs").SetCurrentValue("I");
            }

            if (SP.getBoolean("art_dup_open", true)) {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open").SetCurrentValue("A");
            } else  {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open").SetCurrentValue("I");
            }

            // destroy the domain instance
            GD.Destroy();

        }

        /**
         * Exit listener for the dialog buttons. BTOK checks that the code and then the name are
         * non-empty, each with its own alert, and returns the handler's answer; an exception from
         * the handler becomes an invalid-text alert and false. BTCANCEL returns true and notifies
         * the handler with id 1, ignoring its answer. Any other editor returns false.
         */
        protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {

            public Boolean Listener(gsEditor editor) {

                Boolean retorno = false;
                gsEditor JAD;
                gsEditor JAD1;

                if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {

                    JAD = aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");
                    JAD1 = aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre");

                    if (pBasics.isNotNullAndEmpty((String) JAD.GetCurrentValue())) {

                        if (pBasics.isNotNullAndEmpty((String) JAD1.GetCurrentValue())) {

                            // ¿Texto válido?
                            try{

                                String newvalue = (String)JAD.GetCurrentValue();
                                // The handler decides: the page's handler returns false when the
                                // code already exists, which is what this listener then returns.
                                retorno = OnNuevoCodigoButtonClick(0, newvalue);

                            } catch (Exception Exc){
                                retorno = false;
                                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                            }

                        } else {
                            retorno = false;
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_nombre_), "");
                        }

                    } else {
                        retorno = false;
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_codigo_), "");
                    }

                } else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {

                    retorno = true;
                    // The cancel notification's result is discarded, since retorno was already set
                    // to true.
                    OnNuevoCodigoButtonClick(1, "");

                } else {

                    // No hago nada
                    retorno = false;

                }

                return retorno;

            }

        };

        /**
         * Code and name are cast straight to String from the editors' current values.
         */
        public String getCodigo(){
            return (String)aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").GetCurrentValue();
        }

        public String getNombre(){
            return (String)aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
        }

        /**
         * Each switch reads as true only when its value is exactly "A"; "I" and null read as
         * false.
         */
        public boolean getDupStocks(){
            return pBasics.isEquals("A", (String)aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks").GetCurrentValue());
        }

        public boolean getDupSupplements(){
            return pBasics.isEquals("A", (String)aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements").GetCurrentValue());
        }

        public boolean getDupModifiers(){
            return pBasics.isEquals("A", (String)aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers").GetCurrentValue());
        }

        public boolean getDupPacks(){
            return pBasics.isEquals("A", (String)aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs").GetCurrentValue());
        }

        public boolean getDupOpen(){
            return pBasics.isEquals("A", (String)aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open").GetCurrentValue());
        }

        public String WhereCondition;

        /**
         * The handler may be left null, in which case OnNuevoCodigoButtonClick returns false.
         */
        public OnNuevoCodigoButtonClickHandler onNuevoCodigoButtonClickHandler;
        public void setOnNuevoCodigoButtonClickHandler(OnNuevoCodigoButtonClickHandler listener) {
            onNuevoCodigoButtonClickHandler = listener;
        }

        /**
         * Passes this dialog as sender, so the handler can cast it back and call the getters and
         * SaveToPrefs.
         */
        protected boolean OnNuevoCodigoButtonClick(int ButtonId, String newvalue)
        {
            return onNuevoCodigoButtonClickHandler != null ?
                    onNuevoCodigoButtonClickHandler.NuevoCodigo(this, ButtonId,newvalue) : false;
        }

        /**
         * Writes the five switch states to default preferences under the same keys ViewInitialized
         * reads. apply stores the values in memory straight away and writes them to disk in the
         * background.
         */
        protected void SaveCurrentStates() {

            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
            SharedPreferences.Editor SE = SP.edit();

            if (pBasics.isEquals("A", (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks").GetCurrentValue())){
                SE.putBoolean("art_dup_stocks", true);
            } else {
                SE.putBoolean("art_dup_stocks", false);
            }

            if (pBasics.isEquals("A", (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements").GetCurrentValue())){
                SE.putBoolean("art_dup_supplements", true);
            } else {
                SE.putBoolean("art_dup_supplements", false);
            }

            if (pBasics.isEquals("A", (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers").GetCurrentValue())){
                SE.putBoolean("art_dup_modifiers", true);
            } else {
                SE.putBoolean("art_dup_modifiers", false);
            }

            if (pBasics.isEquals("A", (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs").GetCurrentValue())){
                SE.putBoolean("art_dup_packs", true);
            } else {
                SE.putBoolean("art_dup_packs", false);
            }

            if (pBasics.isEquals("A", (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open").GetCurrentValue())){
                SE.putBoolean("art_dup_open", true);
            } else {
                SE.putBoolean("art_dup_open", false);
            }

            SE.apply();

        }

        /**
         * Public entry used by the page's handler before it checks the code.
         */
        public void SaveToPrefs(){
            SaveCurrentStates();
        }

    }

	/**
	 * Variants card for one master article (Master). It lists tm_Articulos rows whose PerteneceA
	 * is the master, lets the user edit or delete them one by one, delete all that can be deleted,
	 * or open the generator. Every delete path updates the master's HasChildren to "S" while
	 * children remain and to null once none do.
	 */
	public class aArticulosDiferenciaciones extends gsGenericData {
		/**
		 * Before a child is deleted it must pass CanDeleteArticulo; when it passes, DeleteArticulo
		 * and RemoveArticuloDiferenciaciones run for the child's code and true is returned.
		 */
		protected gsGenericDataSource.OnBeforeDelete cArticulosDiferenciaciones_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
			@Override
			public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
				cQuestions.Holder<String> mensaje;
				mensaje = new cQuestions.Holder<String>(null);
				boolean puedo = cQuestions.CanDeleteArticulo(values.getAsString("Codigo"), null, mensaje);

				if (!puedo) {
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, mensaje.value, "");
					return false;
				} else {
					cQuestions.DeleteArticulo(values.getAsString("Codigo"), null);
					cQuestions.RemoveArticuloDiferenciaciones(values.getAsString("Codigo"), null);
					return true;
				}
			}
		};

		/**
		 * After a delete the list is re-read; any remaining row keeps the master's HasChildren at
		 * "S", and an empty list sets it to null. Example: two children with one deleted leaves a
		 * count of 1 and "S".
		 */
		protected gsGenericDataSource.OnAfterDelete cArticulosDiferenciaciones_OnAfterDelete = new gsGenericDataSource.OnAfterDelete() {
			@Override
			public void onAfterDelete(pCursor sender, ContentValues values) {
				GetDataSourceFindById("articulos").RefreshCursor();

				if (GetDataSourceFindById("articulos").GetCursor().getCount() > 0) {
					cQuestions.SetArticuloHasChildren(Master, null, "S");
				} else {
					cQuestions.SetArticuloHasChildren(Master, null, null);
				}
			}
		};

		/**
		 * Code of the master article; the page assigns it before CreateLayout, and the queries,
		 * the generator and the HasChildren updates all use it.
		 */
		public String Master;

		/**
		 * Card of 715 by 700 with a layout that does not scroll its actions; its data actions are
		 * routed to the nested ODAEL_MODULE.
		 */
		public aArticulosDiferenciaciones(Object theParent, Context theContext) {
			super(null);

			this.DataTable = "tm_ArticulosDiferenciaciones";
			this.Claves.add("Codigo");
			this.context = theContext;
			this.setWindowParent(theParent);
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			this.setHelpCaption("");
			this.setHelpMessage("");
			this.setCardHeight(700);
			this.setCardWidth(715);
			this.PageLayout = pEnum.pageLayout.Single_Not_Scroll_Actions;
			// This ODAEL_MODULE is the nested class's own field, which hides the page's field of
			// the same name, and it is initialised before the constructor body runs.
			this.setOnDataActionAlternative(ODAEL_MODULE);
		}

        /**
         * Handles Edit by opening the article card, and the custom codes Automatico and Delete
         * ALL. Any Custom action returns true; Delete and every other kind return false. The
         * refresh after ExecGenerar runs as soon as the generator card opens; the later refresh
         * after generation comes from aArticulosGenera through SourceRefresc.
         */
        public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
            @Override
            public Boolean OnDataActionExecute(gsAction action) {
                boolean result = false;

                switch (action.getAction()) {
                    case Edit:
                        ExecEditar();
                        return true;
                    case Custom:
                        if (pBasics.isEquals(action.getCodigo(), "Automatico")) {
                            ExecGenerar();
                            GetDataSourceFindById("articulos").RefreshCursor();
                        }
                        if (pBasics.isEquals(action.getCodigo(), "Delete ALL")) {
                            ExecDeleteAll();
                            GetDataSourceFindById("articulos").RefreshCursor();
                        }
                        return true;
                    default:
                        break;
                }

			return result;
		}
	};
	
		/**
		 * Defines the same article fields as the page for the children list, plus a read-only
		 * "articulo" source for the master header. The tab sources are declared too, because
		 * ExecEditar opens aArticulos_Card with this card's data sources and that card builds its
		 * TMP_* tables on them.
		 */
		@Override
		public void CreateFields(){

			//============================================================
			// 
			// FIELDS
			// 
			//============================================================	
			
			FieldAdd("articulos", "Codigo", "DM_CODIGO_20", true, false,true).setFieldDomainNext("NEXT_ARTICULO");; 
			FieldAdd("articulos", "Nombre", "DM_NOMBRE_60", true, false); 
			FieldAdd("articulos", "Familia", "DM_CODIGO_20", true, false); 
			FieldAdd("articulos", "CodBarras", "DM_CODIGO_20", false, false); 
			FieldAdd("articulos", "Estado", "DM_ESTADO",true,false, "A"); 
			// PrecioLibre defaults to "N" here without the CHANGE_PRICE_TICKET check the page
			// makes.
			FieldAdd("articulos", "PrecioLibre", "DM_ESTADO",true,false, "N"); 
			FieldAdd("articulos", "Tipo", "DM_CODIGO_20",true,false, "1"); 
			FieldAdd("articulos", "Orden", "DM_ORDEN_ARTICULOS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_ARTICULOS");;
			FieldAdd("articulos", "Imagen", "DM_IMAGEN", false, false,null); 
			FieldAdd("articulos", "IVA", "DM_IMPUESTOS", true, false); 
			FieldAdd("articulos", "IVA2", "DM_IMPUESTOS", true, false); 
			FieldAdd("articulos", "HasChildren", "DM_NOMBRE_20", false, false); 
			FieldAdd("articulos", "Balanza", "DM_BALANZA_ARTICULO", true, false, "N"); 
			FieldAdd("articulos", "Color", "", false, false, null); 
			FieldAdd("articulos", "StMax", "DM_NUMERIC_3DEC", false, false,null); 
			FieldAdd("articulos", "StMin", "DM_NUMERIC_3DEC", false, false,null); 
			FieldAdd("articulos", "GrupoProd", "DM_GRUPOS_PRODUCCION", false, false,null); 
			FieldAdd("articulos", "TipoPack", "DM_PACKS", false, false, null); 
			FieldAdd("articulos", "ControlaStock", "DM_CONTROLASTOCK", true, false, "N"); 
			FieldAdd("articulos", "Devolucion", "DM_DEVOLUCION", true, false, "S"); 
			FieldAdd("articulos", "FuerzaModificadores", "DM_FUERZAMODIFICADORES", true, false, "N"); 
			FieldAdd("articulos", "FuerzaSuplementos", "DM_FUERZASUPLEMENTOS", true, false, "N"); 
			FieldAdd("articulos", "Visible", "DM_VISIBLE", true, false, "S"); 
			FieldAdd("articulos", "UnidadCodigo", "DM_UNIDADES", false, false);
			FieldAdd("articulos", "UnidadValor", "DM_VISIBLE", true, false,0f);
			FieldAdd("articulos", "VenderSinStock", "DM_ESTADO",true,false, "A"); 
			FieldAdd("articulos", "VendingCode", "DM_NOMBRE_60",false,false, ""); 
			FieldAdd("articulos", "Favorito", "DM_FAVORITO", false, false, "N");
			
			// Header fields for the master, all read-only, shown by the labels in Edd_Panel.
			FieldAdd("articulo", "Codigo", "DM_CODIGO_20", false, true);
			FieldAdd("articulo", "Nombre", "DM_NOMBRE_60", false, true);
			FieldAdd("articulo", "Imagen", "DM_IMAGEN", false, true);
			
			// Borderless panel holding two labels bound to the master's Codigo and Nombre.
			EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, -1, -2, null, null, "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");
			EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 150, 60, 100, 25, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulo").FieldCollectionFindByName("Codigo"), "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");
			EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 150, 60, 250, 25, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulo").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");
			
			// Table of children with Codigo, Nombre and Estado columns.
			EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 20, 180, 580, 420, cCommon.getLanguageString(R.string.Lista_de_Articulos), GetDataSourceFindById("articulos"), true, "", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
			
			FieldAdd("tarifas", "Codigo", "DM_CODIGO_20", true, true);
			FieldAdd("tarifas", "Nombre", "DM_NOMBRE_60", true, true);
			FieldAdd("tarifas", "TipoTarifa", "DM_TIPO_TARIFA", true, true);
			FieldAdd("tarifas", "Importe", "DM_MONEY", false, false);
			
			FieldAdd("propiedades", "Codigo", "DM_CODIGO_20", true, true);
			FieldAdd("propiedades", "Nombre", "DM_NOMBRE_60", true, true);
			FieldAdd("propiedades", "Valor", "DM_NOMBRE_60", true, true);
			FieldAdd("propiedades", "Valor_Nombre", "DM_NOMBRE_60", true, true);
			
			FieldAdd("suplementos", "Codigo", "DM_CODIGO_50", true, true);
			FieldAdd("suplementos", "Nombre", "DM_NOMBRE_60", true, true);
			
			FieldAdd("modificadores", "Codigo", "DM_CODIGO_50", true, true);
			FieldAdd("modificadores", "Nombre", "DM_NOMBRE_60", true, true);
			
			FieldAdd("packs", "Codigo", "DM_CODIGO_50", true, true);
			FieldAdd("packs", "Nombre", "DM_NOMBRE_60", true, true);
			FieldAdd("packs", "Grupo", "DM_CODIGO_20", true, true);
			FieldAdd("packs", "NombreGrupo", "DM_NOMBRE_60", true, true);
			
			FieldAdd("pad", "Codigo", "DM_CODIGO_50", true, true);
			FieldAdd("pad", "Imagen", "DM_IMAGEN", false, false);
			FieldAdd("pad", "Info", "DM_MEMO", false, false);
			
		}
		
		/**
		 * Children are selected by PerteneceA and ordered by Codigo; the header source reads the
		 * single master row. String.valueOf turns a null Master into the text null.
		 */
		@Override
		public void CreateDataConnection(){
			
			//Data main
			QueryAdd("main", "SELECT * FROM tm_Familias order by Orden", "main");
			// quotes are doubled so the values stay literal in the query
			QueryAdd("articulos", "SELECT * FROM tm_Articulos where PerteneceA ='" + String.valueOf(Master).replace("'", "''") + "' order by Codigo", "main");
			QueryAdd("articulo", "SELECT * FROM tm_Articulos where Codigo ='" + String.valueOf(Master).replace("'", "''") + "'", "main");
			
			// The delete hooks are registered on this card's "articulos" source, not on the
			// page's.
			GetDataSourceFindById("articulos").addOnBeforeDelete(cArticulosDiferenciaciones_OnBeforeDelete);
			GetDataSourceFindById("articulos").addOnAfterDelete(cArticulosDiferenciaciones_OnAfterDelete);
			
			//Data tabs
			QueryAdd("tarifas", "", "internal");
			QueryAdd("propiedades", "", "internal");
			QueryAdd("suplementos", "", "internal");
			QueryAdd("modificadores", "", "internal");
			QueryAdd("packs", "", "internal");
			QueryAdd("pad", "", "internal");
			
		}

		/**
		 * Moves the header cursor onto the master row so the labels have a row to show.
		 */
		@Override
		public void DataInitialized()		{
			
			GetDataSourceFindById("articulo").GetCursor().moveToFirst();
			
		}
		
		/**
		 * The action codes here must match the strings tested in ODAEL_MODULE: Edit, Delete ALL
		 * and Automatico. Delete uses the standard delete action on "articulos".
		 */
		@Override
		public void CreateActions(){
						
			ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
			
			ActionAdd("mainarticulos", 0, "Edit", cCommon.getLanguageString(R.string.Editar), pEnum.ToolBarAction.Edit, "articulos");
			ActionAdd("mainarticulos", 1, "Delete", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Delete, "articulos");		
			ActionAdd("mainarticulos", 2, "Delete ALL", cCommon.getLanguageString(R.string.Eliminar_TODO), pEnum.ToolBarAction.Custom, "articulos", "deleteall");
			ActionAdd("mainarticulos", 3, "Automatico", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones");
			
		
		}
		
		@Override
		public void CreateToolBar(){
					
			// Toolbar built from the mainarticulos set with the two custom buttons appended.
			CreateDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 0, "main");
			
			ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Delete ALL" ));
			ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Automatico" ));
		
		}
		
		
		@Override
		public void CreateFilterBar(){
		
		}
	
		@Override
		public void CreateFooterBar(){
		
		}


		/**
		 * Opens the article card on the selected child. Familia and Tipo are marked read-only
		 * before CreateLayout and cleared again afterwards, so the flags apply to this layout only
		 * and not to later cards that use the same fields.
		 */
		protected void ExecEditar(){
			
			aArticulos_Card cI_E=new aArticulos_Card(getWindowParent(), context);
			cI_E.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
			cI_E.setCardKind(pEnum.CardKind.Edit);
			cI_E.setCardParent(getWindowParent());
			cI_E.setDataSources(getDataSources());
			cI_E.GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia").setFieldOnlyRead(true);
			cI_E.GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo").setFieldOnlyRead(true);
			cI_E.CreateLayout("articulos");				
			
			cI_E.GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia").setFieldOnlyRead(false);
			cI_E.GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo").setFieldOnlyRead(false);
			
		}
		
		/**
		 * Opens the generator with the same Master and hands over this card's "articulos" source,
		 * which the generator refreshes after creating variants.
		 */
		protected void ExecGenerar(){
			
			aArticulosGenera cIF_C=new aArticulosGenera(getWindowParent(), context);
			cIF_C.Master = Master;
			cIF_C.setCardCaption(cCommon.getLanguageString(R.string.Generar_Diferenciaciones));
			cIF_C.setCardKind(pEnum.CardKind.Unbound);
			cIF_C.setCardParent(getWindowParent());
			cIF_C.SourceRefresc = GetDataSourceFindById("articulos");
			cIF_C.CreateLayout("main");	
			
		}
	
		/**
		 * Asks for confirmation and, on OK, posts a runnable to the main looper. It walks every
		 * child; each one that passes CanDeleteArticulo has its variant data removed, its article
		 * data deleted and its row deleted through Action_Delete keyed on Codigo, while a refusal
		 * marks the global result false. Example: three children with one blocked leave
		 * HasChildren at "S" and show an alert.
		 */
		protected void ExecDeleteAll(){
			
			
			pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_todas_las_diferenciaciones_), context);
			PQ.setOnDialogResult(new pQuestion.OnDialogResult()
			{
				@Override
				public void onResult(Object sender, pQuestion.DialogResult resultado)
				{
					if (resultado == pQuestion.DialogResult.OK)
					{
							
				            // The work is posted through a Handler on the main looper taken from
				            // cComponentsCommon.context.
				            Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper()); 
				            Runnable myRunnable = new Runnable() { 
				            	@Override
				            	public void run() {  
				            		
				        			boolean resultadoglobal = true;
				        			
				        			GetDataSourceFindById("articulos").GetCursor().getCursor().moveToFirst();
				        			while (!(GetDataSourceFindById("articulos").GetCursor().getCursor().isAfterLast())){
				        				
				        				cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);
				        				if (cQuestions.CanDeleteArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null, mensaje)){
						        			cQuestions.RemoveArticuloDiferenciaciones(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null);
						        			cQuestions.DeleteArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null);
						        			
						        			// Action_Delete receives Codigo as the key column of
						        			// the current row.
						        			ArrayList<String> kkk = new ArrayList<String>(); 
						        			kkk.add("Codigo");
						        			GetDataSourceFindById("articulos").Action_Delete(kkk, null, null);
				        				}else{
				        					resultadoglobal = false;
				        				}
				        				
				        				
				        				GetDataSourceFindById("articulos").GetCursor().getCursor().moveToNext();
				        			}
				        			
				        			// resultadoglobal is false as soon as any child was refused.
				        			if (!resultadoglobal){
				        				cQuestions.SetArticuloHasChildren(Master, null, "S");
				        				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_han_podido_borrar_todas_las_diferenciaciones_), "");
				        			}else{
				        				cQuestions.SetArticuloHasChildren(Master, null, null);
				        			}
							         
				            	} 
				            }; 
				            mainHandler.post(myRunnable);
							
					}
				}

				
			});
			PQ.Run();	
			
			// This refresh runs right after PQ.Run returns.
			GetDataSourceFindById("articulos").RefreshCursor();
			
		}

    }
    /**
     * Variant generator. For each difference in t0_Diferenciaciones it shows a grid of that
     * difference's values for multi-selection. On OK it builds every combination of the selected
     * values and creates or updates one child article of Master per combination.
     */
    public class aArticulosGenera extends gsGenericData {
        ArrayList<pButtonSimple> botones = new ArrayList<>();

        public aArticulosGenera(Object theParent, Context theContext) {
            super(null);

            this.DataTable = "tm_Familias";
            this.Claves.add("Codigo");
            this.context = theContext;
            this.setWindowParent(theParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            // Card of 920 by 660, not scrollable; exits go through TheCard_OnButtonClick.
            this.setCardHeight(660);
            this.setCardWidth(920);
            this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

			this.setOnUnboundExitListener(TheCard_OnButtonClick);
		}

        public String Master;

        /**
         * DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles inner quotes,
         * so O'B becomes 'O''B'; a null value goes through String.valueOf first and becomes
         * 'null'.
         */
        private String sqlLiteral(String value) {
            return DatabaseUtils.sqlEscapeString(String.valueOf(value));
        }

        @Override
        public void ViewInitialized() {

        }

        /**
         * Closes the two sources CreateDataConnection keeps open for the card's whole life.
         */
        @Override
        public void ManuallyDestroyComponents() {
            PROPIEDADES.CloseDataConnection();
            PROPIEDADES.Destroy();
            PROPIEDADES = null;

            ARTICULOS.CloseDataConnection();
            ARTICULOS.Destroy();
            ARTICULOS = null;
        }

        @Override
        public void CreateActions() {

        }

        /**
         * PROPIEDADES and its cursor Propiedades list the differences; CreateFields,
         * HayAlgoSeleccionado and AddLevel all move this one cursor. ARTICULOS and Articulos hold
         * the master row, which ComponeDiferenciacion reads.
         */
        gsGenericDataSource PROPIEDADES;
        pCursor Propiedades;
        gsGenericDataSource ARTICULOS;
        pCursor Articulos;
        /**
         * Set by the variants card; ProcesaGeneracion refreshes it so the children list shows the
         * new rows.
         */
        public gsGenericDataSource SourceRefresc;
        public String WhereCondition;

        /**
         * Adds a linear panel and, inside it, one ButtonsGrid per difference, named after the
         * difference's Codigo and bound to the data source of the same id. Weight is 1000 divided
         * by the number of differences. Example: four differences give 250 each. The division sits
         * inside the loop, so with no differences it never runs. Propiedades must already be open
         * from CreateDataConnection.
         */
        @Override
        public void CreateFields() {
            int Column = 0;

            Propiedades.moveToFirst();
            EditorAdd("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, 60, -1, -1, null, null, "DM_NOMBRE_60", 0);
            while (!Propiedades.getCursor().isAfterLast()) {
                EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, Propiedades.getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, -1, Propiedades.getString("Nombre"), GetDataSourceFindById(Propiedades.getString("Codigo")), true, "", 0);

                gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(Propiedades.getString("Codigo"));

                jADPropiedades.setWeight(1000 / Propiedades.getCount());

                jADPropiedades.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
                jADPropiedades.setGridItemsType("Permission");
                jADPropiedades.setGridCellsCanDecreaseSize(false);
                jADPropiedades.setGridCellsCanIncreaseSize(false);
                jADPropiedades.setGridCols(2);
                jADPropiedades.setGridColsLow(1);
                jADPropiedades.setGridRows(8);
                jADPropiedades.setGridItemsHeight(46.0);
                // Edit mode lets the user pick several values; the picks are read from
                // MultiSelectedValues.
                jADPropiedades.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
                jADPropiedades.setFieldCodigo(GetDataSourceFindById(Propiedades.getString("Codigo")).FieldCollectionFindByName("Codigo"));
                jADPropiedades.setFieldImage(null);
                jADPropiedades.setFieldOrder(null);
                jADPropiedades.setFieldSelected(null);
                jADPropiedades.setFieldTexto(GetDataSourceFindById(Propiedades.getString("Codigo")).FieldCollectionFindByName("Nombre"));
                jADPropiedades.setGridCanChangeValues(false);
                Column++;
                Propiedades.moveToNext();
            }

        }

        @Override
        public void CreateToolBar() {

        }

        @Override
        public void CreateFooterBar() {

        }

        @Override
        public void CreateFilterBar() {

        }

        /**
         * Opens the differences list and, for each one, declares Codigo and Nombre fields and a
         * query of its values from t0_DiferenciacionesValores, both under the difference's Codigo
         * as data source id. CreateFields later uses the same id for the grid's editor name.
         */
        @Override
        public void CreateDataConnection() {
            PROPIEDADES = new gsGenericDataSource(null);
            PROPIEDADES.setConnectionId("main");
            PROPIEDADES.setQuery("SELECT * FROM t0_Diferenciaciones order by Nombre");
            PROPIEDADES.ActivateDataConnection(false);
            Propiedades = PROPIEDADES.GetCursor();
            Propiedades.moveToFirst();
            while (!Propiedades.getCursor().isAfterLast()) {

                FieldAdd(Propiedades.getString("Codigo"), "Codigo", "DM_CODIGO_20", true, false);
                FieldAdd(Propiedades.getString("Codigo"), "Nombre", "DM_NOMBRE_60", true, false);

                QueryAdd(Propiedades.getString("Codigo"), "SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion =" + sqlLiteral(Propiedades.getString("Codigo")) + " order by Nombre", "main", false);
                Propiedades.moveToNext();

            }


            // Loads the master row; Articulos stays on it for the generator's lifetime.
            ARTICULOS = new gsGenericDataSource(null);
            ARTICULOS.setConnectionId("main");
            ARTICULOS.setQuery("SELECT * FROM tm_Articulos where Codigo =" + sqlLiteral(Master));
            ARTICULOS.ActivateDataConnection(false);
            Articulos = ARTICULOS.GetCursor();
            Articulos.moveToFirst();
        }

        /**
         * BTOK needs at least one selected value: it then returns what ProcesaGeneracion returns,
         * and otherwise alerts and returns false. BTCANCEL returns true and any other editor
         * false.
         */
        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
            @Override
            public Boolean Listener(gsEditor thisEditor) {

                if (pBasics.isEquals(thisEditor.getEditorName(), "BTOK")) {
                    if (HayAlgoSeleccionado()) {
                        return ProcesaGeneracion();
                    } else {
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), "");
                    }
                } else {
                    if (pBasics.isEquals(thisEditor.getEditorName(), "BTCANCEL")) {
                        return true;
                    }
                }

                return false;
            }
        };

        /**
         * Starts the recursion with an empty parent list at difference 0, then refreshes the
         * caller's list.
         */
        protected boolean ProcesaGeneracion() {
            AddLevel(null, 0);
            SourceRefresc.RefreshCursor();
            return true;
        }

        /**
         * Checks every grid, with no early exit, and returns true when any of them has one or more
         * selected values.
         */
        protected boolean HayAlgoSeleccionado() {
            boolean temporal = false;
            Propiedades.moveToFirst();
            while (!Propiedades.getCursor().isAfterLast()) {
                gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(Propiedades.getString("Codigo"));
                gsAbstractEditGridView GG = (gsAbstractEditGridView) jADPropiedades.getComponentReference();
                gsEditGridView GV = (gsEditGridView) GG.getComponent();
                ArrayList<String> VV = GV.MultiSelectedValues;
                if (VV != null && VV.size() > 0)
                    temporal = true;

                Propiedades.moveToNext();
            }
            return temporal;
        }

        // Walks the properties one level at a time and builds every combination of the selected values
        protected void AddLevel(ArrayList<aArticulosGeneraDiferenciaciones> ListaPadre, int PropiedadOrden) {
            // Each level starts from a copy of the parent's entries, so sibling branches never
            // share lists. A difference with selected values fans out into one branch per value; a
            // difference with none is skipped and the current list passes on unchanged. Example:
            // colours {R, G} and sizes {S, M, L} give six calls to ComponeDiferenciacion; with no
            // size selected there are two.
            ArrayList<aArticulosGeneraDiferenciaciones> Lista = new ArrayList<>();
            if (ListaPadre != null)
                for (aArticulosGeneraDiferenciaciones AGPPadre : ListaPadre) {
                    aArticulosGeneraDiferenciaciones AGP = new aArticulosGeneraDiferenciaciones();
                    AGP.OrderCBarra = AGPPadre.OrderCBarra;
                    AGP.OrderCodigo = AGPPadre.OrderCodigo;
                    AGP.PropiedadRow = AGPPadre.PropiedadRow;
                    AGP.ValorRow = AGPPadre.ValorRow;
                    Lista.add(AGP);
                }


            // The shared cursor is moved to this level's difference, and the row is read through
            // the ContentValues from getRecord, because deeper calls move Propiedades again.
            Propiedades.moveToPosition(PropiedadOrden);
            ContentValues ROWPropiedad = pBasics.getRecord(Propiedades.getCursor());

            gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(ROWPropiedad.getAsString("Codigo"));
            boolean HayElementosSeleccionados = false;

            gsAbstractEditGridView GG = (gsAbstractEditGridView) jADPropiedades.getComponentReference();
            gsEditGridView GV = (gsEditGridView) GG.getComponent();
            ArrayList<String> VV = GV.MultiSelectedValues;
            if (VV != null && VV.size() > 0)
                HayElementosSeleccionados = true;
            if (HayElementosSeleccionados) {
                for (String VALOR : VV) {

                    ArrayList<aArticulosGeneraDiferenciaciones> ListaHija = new ArrayList<>();

                    // ListaHija starts as a copy of this level's list, then receives the entry for
                    // VALOR.
                    if (Lista != null)
                        for (aArticulosGeneraDiferenciaciones AGPPadre : Lista) {
                            aArticulosGeneraDiferenciaciones AGP = new aArticulosGeneraDiferenciaciones();
                            AGP.OrderCBarra = AGPPadre.OrderCBarra;
                            AGP.OrderCodigo = AGPPadre.OrderCodigo;
                            AGP.PropiedadRow = AGPPadre.PropiedadRow;
                            AGP.ValorRow = AGPPadre.ValorRow;
                            ListaHija.add(AGP);
                        }

                    aArticulosGeneraDiferenciaciones AGP = new aArticulosGeneraDiferenciaciones();
                    // PosCodBarra and PosCodigo are kept per entry; ComponeDiferenciacion sorts by
                    // them to place each value's suffix in the barcode and in the code.
                    AGP.OrderCBarra = ROWPropiedad.getAsInteger("PosCodBarra");
                    AGP.OrderCodigo = ROWPropiedad.getAsInteger("PosCodigo");
                    AGP.PropiedadRow = ROWPropiedad;

                    gsGenericDataSource DSO = new gsGenericDataSource(null);
                    DSO.setConnectionId("main");
                    // The value row is looked up by difference code and value code, both escaped
                    // with sqlLiteral.
                    DSO.setQuery("SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion =" + sqlLiteral(ROWPropiedad.getAsString("Codigo")) + " and Codigo = " + sqlLiteral(VALOR));
                    DSO.GetCursor();

                    if (DSO.GetCursor().getCount() > 0) {
                        DSO.GetCursor().moveToFirst();
                        AGP.ValorRow = pBasics.getRecord(DSO.GetCursor().getCursor());
                    }else {
                        // When no matching value row is found, only a log line is written and
                        // ValorRow stays unset.
                        Log.e("NO EXISTE","Codigo_Diferenciacion ='" + Propiedades.getString("Codigo") + "' and Codigo = '" + VALOR+"'");
                    }

                    DSO.CloseDataConnection();
                    DSO.Destroy();

                    ListaHija.add(AGP);

                    // Below the last difference index (count minus one) the recursion continues;
                    // at the last one the combination is complete and gets composed.
                    if (PropiedadOrden < Propiedades.getCount() - 1) {
                        AddLevel(ListaHija, PropiedadOrden + 1);
                    } else {
                        ComponeDiferenciacion(ListaHija);
                    }
                }
            } else {
                if (PropiedadOrden < Propiedades.getCount() - 1) {
                    AddLevel(Lista, PropiedadOrden + 1);
                } else {
                    ComponeDiferenciacion(Lista);
                }
            }
        }

        /**
         * Builds one child from a complete combination. Sorted by OrderCodigo, the code is Master
         * followed by each value's Extender_Articulo and the name is the master name, " (", each
         * value name followed by ";", then " )". Sorted by OrderCBarra, the barcode is the master
         * barcode followed by each Extender_CodBarras. Example: master CAM "Camisa" with Rojo (R)
         * and Grande (L) gives CAMRL and "Camisa (Rojo;Grande; )".
         */
        protected void ComponeDiferenciacion(ArrayList<aArticulosGeneraDiferenciaciones> ListaPadre) {

            gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
            gds_Articulos.setConnectionId("main");
            gds_Articulos.setQuery("SELECT * FROM tm_Articulos where PerteneceA = " + sqlLiteral(Master));
            gds_Articulos.ActivateDataConnection(false);

            Collections.sort(ListaPadre, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);

            // The code starts from Master and the name from the master row's Nombre.
            String NuevoCodigo = Master;
            Articulos.moveToFirst();

            String NuevoNombre = Articulos.getString("Nombre");
            NuevoNombre = NuevoNombre + " (";
            for (aArticulosGeneraDiferenciaciones AGP : ListaPadre) {
                NuevoCodigo += AGP.ValorRow.getAsString("Extender_Articulo");
                NuevoNombre += AGP.ValorRow.getAsString("Nombre") + ";";
            }
            NuevoNombre += " )";

            // The list is re-sorted for the barcode, so barcode and code suffixes may follow
            // different orders.
            Collections.sort(ListaPadre, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);
            String NuevoCBarra = Articulos.getString("CodBarras");
            for (aArticulosGeneraDiferenciaciones AGP : ListaPadre) {
                NuevoCBarra += AGP.ValorRow.getAsString("Extender_CodBarras");
            }

            // A lookup by PerteneceA and Codigo decides between insert and update, so generating
            // the same combination twice updates the existing child.
            gds_Articulos.setQuery("SELECT * FROM tm_Articulos where PerteneceA = " + sqlLiteral(Master) + " and Codigo = " + sqlLiteral(NuevoCodigo));
            pCursor CCC = gds_Articulos.GetCursor();

            FieldAdd("articulos", "UnidadCodigo", "DM_UNIDADES", false, false);
            FieldAdd("articulos", "UnidadValor", "DM_VISIBLE", true, false,0.0f);
            FieldAdd("articulos", "VenderSinStock", "DM_ESTADO", true, false,"A");
            FieldAdd("articulos", "VendingCode", "DM_NOMBRE_60", false, false,"");


            // New child: values copied from the master, PerteneceA set to Master, Orden 0, no
            // units sold, UnidadValor 0.0, empty VendingCode and a null HasChildren.
            if (CCC.getCount()<=0) {
                ContentValues ART = new ContentValues();
                ART.put("Codigo", NuevoCodigo);
                ART.put("Nombre", NuevoNombre);
                ART.put("CodBarras", NuevoCBarra);
                ART.put("Familia", Articulos.getString("Familia"));
                ART.put("Imagen", Articulos.getBlob("Imagen"));
                ART.put("Tipo", Articulos.getString("Tipo"));
                ART.put("PrecioLibre", Articulos.getString("PrecioLibre"));
                ART.put("Balanza", Articulos.getString("Balanza"));
                ART.put("UnidadCodigo",Articulos.getString("UnidadCodigo"));
                ART.put("UnidadValor",0.0f);
                ART.put("VenderSinStock",Articulos.getString("VenderSinStock"));
                ART.put("VendingCode","");
                ART.put("Estado", Articulos.getString("Estado"));
                ART.put("PerteneceA", Master);
                ART.put("Orden", 0);
                ART.put("Favorito", "");
                ART.put("UVendidas", 0);
                ART.put("IVA", Articulos.getString("IVA"));

                ART.putNull("HasChildren");

                gds_Articulos.Insert("tm_Articulos", ART);
            }else{
                // Existing child: the same values, written by Modify keyed on Codigo alone.
                ContentValues ART = new ContentValues();
                ART.put("Codigo", NuevoCodigo);
                ART.put("Nombre", NuevoNombre);
                ART.put("CodBarras", NuevoCBarra);
                ART.put("Familia", Articulos.getString("Familia"));
                ART.put("Imagen", Articulos.getBlob("Imagen"));
                ART.put("Tipo", Articulos.getString("Tipo"));
                ART.put("PrecioLibre", Articulos.getString("PrecioLibre"));
                ART.put("Estado", Articulos.getString("Estado"));
                ART.put("Balanza", Articulos.getString("Balanza"));
                ART.put("UnidadCodigo",Articulos.getString("UnidadCodigo"));
                ART.put("UnidadValor",0.0f);
                ART.put("VenderSinStock",Articulos.getString("VenderSinStock"));
                ART.put("VendingCode","");
                ART.put("PerteneceA", Master);
                ART.put("Orden", 0);
                ART.put("Favorito", "");
                ART.put("UVendidas", 0);
                ART.put("IVA", Articulos.getString("IVA"));

                ART.putNull("HasChildren");

                gds_Articulos.Modify("tm_Articulos", ART, "Codigo = ?", new String[]{NuevoCodigo});
            }

            // The source is refreshed, closed and destroyed before the cQuestions calls below.
            gds_Articulos.RefreshCursor();
            gds_Articulos.CloseDataConnection();
            gds_Articulos.Destroy();


            // The combination itself is passed to cQuestions under the new code, and the master is
            // then marked with HasChildren "S".
            cQuestions.CreateArticuloDiferenciaciones(NuevoCodigo, null, ListaPadre);
            cQuestions.SetArticuloHasChildren(Master, null, "S");

        }
    }


    /**
     * Article edit card (800 by 720, not scrolling). CreateFields recreates six TMP_* tables and
     * fills them from the permanent tables for the current article, then builds the tabs. The
     * grids and dialogs edit only those temporary rows; after-post writes them back for
     * non-variant articles, and BeforeClose empties them. Tab availability depends on licence,
     * active modules and article type.
     */
    public class aArticulos_Card extends gsGenericData{
		
		/**
		 * Each field holds the data source that one TMP_* table is bound to; CreateCustomTable*
		 * assigns them from the sources received through setDataSources.
		 */
		gsGenericDataSource TTable;
        gsGenericDataSource TTablePropiedades ;
        gsGenericDataSource TTableSuplementos ;
        gsGenericDataSource TTableModificadores ;
        gsGenericDataSource TTablePacks ;
        gsGenericDataSource TTablePad ;
		/**
		 * Family code to preset on insert; the page copies its own AUTOCREATECODFAMILIA into it.
		 */
		public String AUTOCREATECODFAMILIA;
		
		/**
		 * Barcode scanner loaded in ViewInitialized; ManuallyDestroyComponents and BeforeClose
		 * close it.
		 */
		gsDeviceSCN DeviceSCN;
		
		/**
		 * Translations of the article name, null until the translations dialog closes; after-post
		 * passes the list to SaveAllTranslations.
		 */
		ArrayList<ContentValues> TRANSLATION_VALUES=null;
	

		/**
		 * Added to Ed_TipoArticulo in ViewInitialized: every change of article type recomputes
		 * which tabs are enabled.
		 */
		gsEditor.OnCurrentValueChangedListener cArticulos_Card_OnCurrentValueChanged = new gsEditor.OnCurrentValueChangedListener() {
			@Override
			public void OnCurrentValueChanged(Object sender, Object value)
			{
	
				
				InitTabs();
				
			}
	
		};
	
		/**
		 * Barcode uniqueness check before a post. An empty or null CodBarras is accepted.
		 * Otherwise it counts other articles with the same barcode and a different Codigo, with
		 * quotes doubled in both values: a count of 0 or no result row accepts, anything else
		 * shows an alert and returns false. Example: barcode 8412345 already on B while saving A
		 * returns false.
		 */
		protected gsGenericDataSource.OnBeforePost cArticulos_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {
			@Override
			public Boolean onBeforePost(pCursor sender, ContentValues newValues, ContentValues oldValues) {
				
				//validar campos
				if (!pBasics.isNotNullAndEmpty(newValues.getAsString("CodBarras"))){
					return true;
				}else{
					
					gsGenericDataSource ArtBar = new gsGenericDataSource(null);
					ArtBar.setConnectionId("main");
					// quotes are doubled so the values stay literal in the query
					ArtBar.setQuery("SELECT count (*) from tm_Articulos where CodBarras = '" + newValues.getAsString("CodBarras").replace("'", "''") + "' and Codigo <> '" + String.valueOf(newValues.getAsString("Codigo")).replace("'", "''") + "'");
					ArtBar.ActivateDataConnection(false);
					
					if(ArtBar.GetCursor().getCursor().getCount() > 0){
						
						ArtBar.GetCursor().moveToFirst();					
						// The single column holds the count; 0 means no other article uses this
						// barcode.
						if (ArtBar.GetCursor().getInt(0) == 0){
							
							ArtBar.CloseDataConnection();
							ArtBar.Destroy();
							return true;
							
						}else{
							
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_codigo_de_barras_introducido_esta_asignado_a_otro_articulo_), "");
							
							ArtBar.CloseDataConnection();
							ArtBar.Destroy();
							return false;
						}
						
					}else{
						
						ArtBar.CloseDataConnection();
						ArtBar.Destroy();
						return true;
						
					}
				}
								
			}
	
		};

		/**
		 * OperationID "articulos" names the source the card edits, and data actions go to this
		 * card's ODAEL_MODULE.
		 */
		public aArticulos_Card(Object theParent, Context theContext) {
			super(null);

			DataTable = "tm_Articulos";
			Claves.add("Codigo");

			context = theContext;
			setWindowParent(theParent);
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			setHelpCaption("");
			setHelpMessage("");
			setCardHeight(720);
			setCardWidth(800);
			setCardScrolling(false);

			OperationID = "articulos";
			setOnDataActionAlternative(ODAEL_MODULE);
		}

        /**
         * After a post the article's cached image files are removed and the translations saved. On
         * insert the tax codes, scale flag, free-price flag and type are remembered in
         * cArticulos_Last for the next insert. For an article with a code and no PerteneceA, all
         * six temporary tables are written back; variant children skip that write-back.
         */
        protected gsGenericDataSource.OnAfterPost cArticulos_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor sender, ContentValues newValues,  ContentValues oldValues) {
                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, newValues.getAsString("Codigo"));
                cTranslations.SaveAllTranslations("ART",  newValues.getAsString("Codigo"), TRANSLATION_VALUES);
                if (getCardKind() == pEnum.CardKind.Insert) {
                    cArticulos_Last.Impuestos = newValues.getAsString("IVA");
                    cArticulos_Last.Impuestos2 = newValues.getAsString("IVA2");
                    cArticulos_Last.Balanza = newValues.getAsString("Balanza");
                    cArticulos_Last.PrecioLibre = newValues.getAsString("PrecioLibre");
                    cArticulos_Last.Tipo = newValues.getAsString("Tipo");
                }

                String ARTICULO = newValues.getAsString("Codigo");
                // A PerteneceA missing from newValues reads as null and counts as a top-level
                // article.
                if (!pBasics.isNotNullAndEmpty(newValues.getAsString("PerteneceA")) && pBasics.isNotNullAndEmpty(ARTICULO)) {
                    TableToTarifas(ARTICULO);
                    TableToPropiedades(ARTICULO);
                    TableToSuplementos(ARTICULO);
                    TableToModificadores(ARTICULO);
                    TableToPacks(ARTICULO);
                    TableToPad(ARTICULO);
                }
            }
        };

		/**************************************************************************************************************************************
		 ************************************************* LISTENER ODAEL ********************************************************************
		 ***************************************************************************************************************************************/
		public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
			@Override
			public Boolean OnDataActionExecute(gsAction action) {
				// Handles the tab buttons by action code; each matched branch returns true.
				// Because the Custom case has no break, an unmatched code falls into default,
				// breaks, and the method returns false.
				switch (action.getAction()){
				case Custom:
					// Changing a property value needs a selected row in "propiedades". The dialog
					// gets that row's Codigo and current Valor, and cAMP_SetValueButtonClick
					// receives the result.
					if (pBasics.isEquals(action.getCodigo(), "Ed_Button_Modificar_Propiedades")){
						if (GetDataSourceFindById("propiedades").GetCursor().getCursor().getPosition() >= 0){
							aArticulosHelper.aArticulos_ModificarPropiedad cAMP = (new aArticulosHelper()).new aArticulos_ModificarPropiedad(getWindowParent(), context);
							cAMP.setCardCaption(cCommon.getLanguageString(R.string.Modificar_clasificacion));
							cAMP.setCardKind(pEnum.CardKind.Unbound);
							cAMP.setCardParent(getWindowParent());
							cAMP.setOnSetValueButtonClickHandler(cAMP_SetValueButtonClick);
							cAMP.Propiedad = GetDataSourceFindById("propiedades").GetCursor().getString("Codigo");
							cAMP.ValorInicial = GetDataSourceFindById("propiedades").GetCursor().getString("Valor");
							cAMP.CreateLayout("main");
						}
						else
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), "");
						return true;
					}
					else if (pBasics.isEquals(action.getCodigo(), "Ed_Button_Modificar_Suplementos")){

						// The supplements dialog is primed with the codes now in TMP_SUPLEMENTOS1,
						// read by walking the "suplementos" cursor.
						aArticulosHelper.aArticulos_ModificarSuplementos cAMS = (new aArticulosHelper()).new aArticulos_ModificarSuplementos(getWindowParent(), context);
						cAMS.setCardCaption(cCommon.getLanguageString(R.string.Modificar_suplementos));
						cAMS.setCardKind(pEnum.CardKind.Unbound);
						cAMS.setCardParent(getWindowParent());
						cAMS.setOnSetValueButtonClickHandler(cAMS_SetValueButtonClick);
						cAMS.Suplementos.clear();

						GetDataSourceFindById("suplementos").GetCursor().moveToFirst();
						while (!GetDataSourceFindById("suplementos").GetCursor().getCursor().isAfterLast()){
							cAMS.Suplementos.add(GetDataSourceFindById("suplementos").GetCursor().getString("Codigo"));
							GetDataSourceFindById("suplementos").GetCursor().moveToNext();
						}

						cAMS.CreateLayout("main");

						return true;
					}
					else if (pBasics.isEquals(action.getCodigo(), "Ed_Button_Modificar_Modificadores")){
						// Same priming for modifiers from TMP_MODIFICADORES1.
						aArticulosHelper.aArticulos_ModificarModificadores cAMM = (new aArticulosHelper()).new aArticulos_ModificarModificadores(getWindowParent(), context);
						cAMM.setCardCaption(cCommon.getLanguageString(R.string.Modificar_modificadores));
						cAMM.setCardKind(pEnum.CardKind.Unbound);
						cAMM.setCardParent(getWindowParent());
						cAMM.setOnSetValueButtonClickHandler(cAMM_SetValueButtonClick);
						cAMM.Modificadores.clear();

						GetDataSourceFindById("modificadores").GetCursor().moveToFirst();
						while (!GetDataSourceFindById("modificadores").GetCursor().getCursor().isAfterLast()){
							cAMM.Modificadores.add(GetDataSourceFindById("modificadores").GetCursor().getString("Codigo"));
							GetDataSourceFindById("modificadores").GetCursor().moveToNext();
						}

						cAMM.CreateLayout("main");

						return true;
					}
					else if (pBasics.isEquals(action.getCodigo(), "Ed_Button_Insertar_Producto")){
						// Adding a pack product needs a pack type chosen in Ed_TipoPack, which is
						// handed to the dialog as TipoPack.
						if (pBasics.isNotNullAndEmpty((String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue())){
							aArticulosHelper.aArticulos_ModificarPack cAPK = (new aArticulosHelper()).new aArticulos_ModificarPack(getWindowParent(), context);
							cAPK.setCardCaption(cCommon.getLanguageString(R.string.Insertar_producto_en_el_pack));
							cAPK.setCardKind(pEnum.CardKind.Unbound);
							cAPK.setCardParent(getWindowParent());
							cAPK.TipoPack = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
							cAPK.setOnSetValueButtonClickHandler(cAPK_SetValueButtonClick);
							cAPK.CreateLayout("main");
						}
						else
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_puede_insertar_ningun_producto_hasta_que_no_se_seleccione_el_tipo_de_pack_), "");
						return true;
					}
					else if (pBasics.isEquals(action.getCodigo(), "Ed_Button_Eliminar_Producto")){
						// Removing a pack line needs a selected row and a confirmation. Delete
						// keys are Codigo and Grupo, because the same product may sit in several
						// groups; a failure is only logged.
						if (GetDataSourceFindById("packs").GetCursor().getCursor().getPosition() >= 0){
							pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_el_producto_), context);
							PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object sender, pQuestion.DialogResult resultado) {
									if (resultado == pQuestion.DialogResult.OK){
										try{
											ArrayList<String> kkk = new ArrayList<String>();
											kkk.add("Codigo");
											kkk.add("Grupo");
											GetDataSourceFindById("packs").Action_Delete(kkk, null, null);
										}
										catch (Exception e) {
											Log.e("onDeletePack", e.getMessage());
										}
									}
								}
							});
							// The refresh runs right after PQ.Run returns.
							PQ.Run();
							GetDataSourceFindById("packs").RefreshCursor();
						}
						else
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
						return true;
					}
				default:
				break;
				}

				return false;
			}
		};

		/**************************************************************************************************************************************
		 ************************************************* LISTENER CAMBIO MODIF CAMBIO ********************************************************************
		 ***************************************************************************************************************************************/

		//Packs
		aArticulosHelper.OnSetValueButtonClickPackHandler cAPK_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickPackHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, String newvaluegrupo, String newvaluearticulo) {
				// Adds one product to the pack list on button 0. Nothing changes when the current
				// article is a variant child. Otherwise the row gets the product code and group,
				// the product name from active type '1' articles and the group name from
				// t0_PacksValores for the current pack type, each falling back to "*** NO EXISTE
				// ***". The row goes into TMP_PACKS1 only. Every button returns true.
				if (ButtonId == 0){
					try{
						if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1){
							GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

							if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
								return true;
						}

						//Crear una fila
						ContentValues NEWR = new ContentValues();
						NEWR.put("Codigo", newvaluearticulo);
						NEWR.put("Grupo", newvaluegrupo);

						gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
						gds_Articulos.setConnectionId("main");

						gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Codigo = '" + pBasics.Normalize(newvaluearticulo) + "'");
						gds_Articulos.ActivateDataConnection(false);
						if (gds_Articulos.GetCursor().getCount() > 0){
							gds_Articulos.GetCursor().moveToFirst();
							NEWR.put("Nombre", gds_Articulos.GetCursor().getString("Nombre"));
						}
						else
							NEWR.put("Nombre", "*** NO EXISTE ***");

						gsGenericDataSource gds_PacksValores = new gsGenericDataSource(null);
						gds_PacksValores.setConnectionId("main");

						// The pack type is read from the editor, not the stored row, so an unsaved
						// change of type is used.
						String TIPOPACK = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
						gds_PacksValores.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + pBasics.Normalize(TIPOPACK)  + "' and Codigo = '" + pBasics.Normalize(newvaluegrupo) + "'");
						gds_PacksValores.ActivateDataConnection(false);
						if (gds_PacksValores.GetCursor().getCount() > 0){
							gds_PacksValores.GetCursor().moveToFirst();
							NEWR.put("NombreGrupo", gds_PacksValores.GetCursor().getString("Nombre"));
						}
						else
							NEWR.put("NombreGrupo", "*** NO EXISTE ***");

						// The row is inserted through the card's packs table source and the
						// "packs" list is re-read to show it.
						aArticulos_Card.this.TTablePacks.Insert("TMP_PACKS1", NEWR);
						GetDataSourceFindById("packs").RefreshCursor();

						gds_PacksValores.CloseDataConnection();
						gds_PacksValores.Destroy();
						gds_Articulos.CloseDataConnection();
						gds_Articulos.Destroy();

					}
					catch(Exception E){
						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
					}
				}

				return true;
			}
		};

		//Modificadores
		aArticulosHelper.OnSetValueButtonClickModificadoresHandler cAMM_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickModificadoresHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> newvalue) {
				// Replaces the modifier list on button 0: TMP_MODIFICADORES1 is cleared and one
				// row per chosen code is inserted, so deselected modifiers disappear. Names come
				// from t0_Modificadores, with "*** NO EXISTE ***" for unknown codes; variant
				// children are left unchanged.
				if (ButtonId == 0){
                    try {
                        if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                            GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

                            if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                                return true;
                        }

                        gsGenericDataSource gds_Modificadores = new gsGenericDataSource(null);
                        gds_Modificadores.setConnectionId("main");
                        gds_Modificadores.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                        gds_Modificadores.ActivateDataConnection(false);

                        //Borramos anteriores

                        TTableModificadores.ClearData("TMP_MODIFICADORES1");

                        for (String ROW_MODIFICADOR : newvalue) {
                            //Crear una fila
                            ContentValues NEWR = new ContentValues();
                            NEWR.put("Codigo", ROW_MODIFICADOR);
                            // gds_Modificadores is reused: its query is replaced for every code
                            // before the cursor is read.
                            gds_Modificadores.setQuery("SELECT * FROM t0_Modificadores where Codigo ='" + pBasics.Normalize(ROW_MODIFICADOR) + "'");
                            pCursor CU = gds_Modificadores.GetCursor();
                            if (CU.getCursor().getCount() > 0) {
                                CU.moveToFirst();
                                NEWR.put("Nombre", CU.getString("Nombre"));
                            } else
                                NEWR.put("Nombre", "*** NO EXISTE ***");

                            TTableModificadores.Insert("TMP_MODIFICADORES1", NEWR);
                        }

                        // The list source is refreshed once, after every row has been inserted.
                        GetDataSourceFindById("modificadores").RefreshCursor();

                        gds_Modificadores.CloseDataConnection();
                        gds_Modificadores.Destroy();
                    } catch (Exception E) {
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                    }
				}

				return true;
			}
		};

		//Suplementos
		aArticulosHelper.OnSetValueButtonClickSuplementosHandler cAMS_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> newvalue) {
				// Same replace-all logic for supplements, with names looked up among active
				// articles of Tipo '3'.
				if (ButtonId == 0){
					try{
						if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1){
							GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

							if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
								return true;
						}

						gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
						gds_Articulos.setConnectionId("main");
						gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre");
						gds_Articulos.ActivateDataConnection(false);

						//Borramos anteriores

						TTableSuplementos.ClearData("TMP_SUPLEMENTOS1");

						for (String ROW_SUPLEMENTO : newvalue){
							//Crear una fila
							ContentValues NEWR = new ContentValues();
							NEWR.put("Codigo", ROW_SUPLEMENTO);
							gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo ='" + pBasics.Normalize(ROW_SUPLEMENTO) + "'");
							pCursor CU = gds_Articulos.GetCursor();
							if (CU.getCursor().getCount() > 0){
								CU.moveToFirst();
								NEWR.put("Nombre", CU.getString("Nombre"));
							}
							else
								NEWR.put("Nombre", "*** NO EXISTE ***");

							TTableSuplementos.Insert("TMP_SUPLEMENTOS1", NEWR);
						}

						GetDataSourceFindById("suplementos").RefreshCursor();

						gds_Articulos.CloseDataConnection();
						gds_Articulos.Destroy();

					}
					catch(Exception E){
						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
					}
				}

				return true;
			}
		};

		//Propiedades
		aArticulosHelper.OnSetValueButtonClickPropiedadHandler cAMP_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickPropiedadHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, String newvalue) {
				// Sets the value of the selected property on button 0. The value is looked up in
				// t0_PropiedadesValores for that property: when found, Valor and its name are
				// stored; when not, both are set to empty strings. The row in TMP_PROPIEDADES1 is
				// updated by its Codigo, the table's primary key.
				if (ButtonId == 0){

					gsGenericDataSource gds_Propiedades_Valores= new gsGenericDataSource(null);
					gds_Propiedades_Valores.setConnectionId("main");
					gds_Propiedades_Valores.setQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '" + pBasics.Normalize(GetDataSourceFindById("propiedades").GetCursor().getString("Codigo")) + "' and Codigo = '" + pBasics.Normalize(newvalue) + "'");
					gds_Propiedades_Valores.ActivateDataConnection(false);
					pCursor RR = gds_Propiedades_Valores.GetCursor();

					// The selected row is captured before Modify and RefreshCursor move the
					// cursor.
					ContentValues ROWANT = pBasics.getRecord(GetDataSourceFindById("propiedades").GetCursor().getCursor());

					ContentValues ROW = new ContentValues();
					if (RR.getCount() > 0){
						RR.moveToFirst();
						ROW.put("Valor", newvalue);
						ROW.put("Valor_Nombre", RR.getString("Nombre"));
					}
					else{
						ROW.put("Valor", "");
						ROW.put("Valor_Nombre", "");
					}

					GetDataSourceFindById("propiedades").Modify("TMP_PROPIEDADES1", ROW, "Codigo = ?", new String[]{ROWANT.getAsString("Codigo")});
					GetDataSourceFindById("propiedades").RefreshCursor();

					gds_Propiedades_Valores.CloseDataConnection();
					gds_Propiedades_Valores.Destroy();
				}

				return true;
			}
		};

		/**
		 * The temporary tables are created first, because every *ToTable fill writes into them.
		 * Tariffs are filled here except under SIODROIDONE; in that licence the fill writes into
		 * the Ed_Precio_* editors instead, and ViewInitialized calls it.
		 */
		@Override
		public void CreateFields() {
			CreateCustomTable();

			if (LICENSEKIND!= cLicenseManager.LicenseKind.SIODROIDONE) {
				TarifasToTable();
			}

			PropiedadesToTable();

			SuplementosToTable();

	        ModificadoresToTable();

            PacksToTable();

			PadToTable();

			// The tab component gets a green dominant colour when editing and blue when inserting.
			EditorAdd("articulos", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);  //tabcomponet
			{
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionScroll(true);
				if(getCardKind()==pEnum.CardKind.Edit) {
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.green);
				}
				if (getCardKind()==pEnum.CardKind.Insert) {
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.blue);
				}

				// First tab, basic data: code, state, visibility, favourite, optional scale,
				// image, name, optional kitchen or vending name, optional price panels, barcode,
				// family, taxes, type, free price and optional age check.
				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelMain", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 10, -2, -2, null, null, "DM_NOMBRE_60", 0);  //panel
					{
						GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain").setLabelClass("BorderlessTransparent");

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 20, 10, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Estado", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 130, 16, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);  //switch
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Visible", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 270, 16, 130, 65, cCommon.getLanguageString(R.string.Visible), GetDataSourceFindById("articulos").FieldCollectionFindByName("Visible"), "DM_VISIBLE", 0);  //switch
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Favorito", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 310, 16, 130, 65, cCommon.getLanguageString(R.string.Favorito), GetDataSourceFindById("articulos").FieldCollectionFindByName("Favorito"), "DM_FAVORITO", 0);  //switch
						{
						}

						// The scale switch exists only when a scale device is configured; that is
						// why ViewInitialized checks Ed_Balanza for null.
						if (dDevices.IsDeviceConfiguredSCA()) {
							EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Balanza", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 410, 16, 130, 65, cCommon.getLanguageString(R.string.Balanza), GetDataSourceFindById("articulos").FieldCollectionFindByName("Balanza"), "DM_BALANZA_ARTICULO", 0);  //switch
							{
							}
						}

					}
					EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 420, 16, 155, 150, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("articulos").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);  //image
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 70, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);  //edit
					{
					}

					// The kitchen-name editor shows only when production or modifiers are active.
					if(pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 70, 250, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), GetDataSourceFindById("articulos").FieldCollectionFindByName("NombreCocina"), "DM_NOMBRE_60", 0);  //edit
						{
						}
					}

					// With a vending device configured, an editor named Ed_NombreCocina is bound
					// to VendingCode.
					if(dDevices.IsDeviceConfiguredVMA()) {
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 22, 70, 100, 65, cCommon.getLanguageString(R.string.Vending_Machine), GetDataSourceFindById("articulos").FieldCollectionFindByName("VendingCode"), "DM_NOMBRE_60", 0);  //edit
						{
						}
					}

					// SIODROIDONE replaces the tariffs tab with inline prices: active sale tariffs
					// (Tipo 1) get Ed_Precio_V1 to V3 in Codigo order. The index keeps counting
					// past the limit, so a fourth or fifth tariff gets no editor. These editors
					// are unbound; TarifasToTable loads them and TableToTarifas saves them,
					// walking the same query in the same order.
					if(LICENSEKIND==cLicenseManager.LicenseKind.SIODROIDONE) {
                        EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 71, -2, -2, null, null, "DM_NOMBRE_60", 0);  //panel
                        {
                            // The panel style follows the card kind: OnInsert or OnEdit.
                            if (getCardKind()==pEnum.CardKind.Insert) {
                                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnInsert");
                            } else {
                                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnEdit");
                            }

                            int indiceVenta=1;

                            {
                                gsGenericDataSource gdsVenta=new gsGenericDataSource(null);
                                gdsVenta.setConnectionId("main");
                                gdsVenta.setQuery("SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 1 ORDER BY Codigo asc");
                                gdsVenta.ActivateDataConnection();

                                gdsVenta.GetCursor().moveToFirst();

                                while(!gdsVenta.GetCursor().getCursor().isAfterLast()) {

                                    if (indiceVenta<4) {
                                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Precio_V" + indiceVenta, GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios"), indiceVenta, 71, 140, 65, gdsVenta.GetCursor().getString("Nombre") , null, "DM_MONEY", 0);  //edit
                                    }

                                    indiceVenta++;
                                    gdsVenta.GetCursor().moveToNext();
                                }

                                gdsVenta.CloseDataConnection();
                                gdsVenta.Destroy();
                            }

                        }

                        EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 71, -2, -2, null, null, "DM_NOMBRE_60", 0);  //panel
                        {
                            if (getCardKind()==pEnum.CardKind.Insert) {
                                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnInsertMore");
                            } else {
                                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnEditMore");
                            }

                            // Purchase tariffs (Tipo 2) start numbering at 4, so the only purchase
                            // editor is Ed_Precio_C4.
                            int indiceCompra=4;

                            {
                                gsGenericDataSource gdsCompra=new gsGenericDataSource(null);
                                gdsCompra.setConnectionId("main");
                                gdsCompra.setQuery("SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 2 ORDER BY Codigo asc");
                                gdsCompra.ActivateDataConnection();

                                gdsCompra.GetCursor().moveToFirst();

                                while(!gdsCompra.GetCursor().getCursor().isAfterLast()) {

                                    if (indiceCompra<5) {
                                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Precio_C" + indiceCompra, GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2"), indiceCompra, 71, 140, 65, gdsCompra.GetCursor().getString("Nombre") , null, "DM_MONEY", 0);  //edit
                                    }

                                    indiceCompra++;
                                    gdsCompra.GetCursor().moveToNext();
                                }

                                gdsCompra.CloseDataConnection();
                                gdsCompra.Destroy();
                            }
                        }
                    }

					// Barcode editor; when the scanner device is a camera it gets camera barcode
					// input.
					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_CodigoBarras", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 180, 160, 65, cCommon.getLanguageString(R.string.Cod__Barras), GetDataSourceFindById("articulos").FieldCollectionFindByName("CodBarras"), "DM_NOMBRE_50", 0);  //edit
					{
						gsDeviceSCN scn=dDevices.LoadDeviceSCN();
						if(scn!=null) {
							if (scn.IsCamera()) {
								GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextCameraBarcode(true);
							}
						}
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Familia", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 220, 180, 200, 65, cCommon.getLanguageString(R.string.Familia), GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia"), "DM_FAMILIA", 0);  //combobox
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Venta), GetDataSourceFindById("articulos").FieldCollectionFindByName("IVA"), "DM_IMPUESTOS", 0);  //combobox
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 180, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Compra), GetDataSourceFindById("articulos").FieldCollectionFindByName("IVA2"), "DM_IMPUESTOS", 0);  //combobox
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoArticulo", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 330, 240, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Articulo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo"), "DM_TIPO_ARTICULO", 0);  //combobox
					{
					}

					// The free-price combo uses DM_PRECIOLIBRE_NEVER when CHANGE_PRICE_TICKET is
					// off, and DM_PRECIOLIBRE otherwise.
					if (!gsRegionData.GetConfigBoolean("CHANGE_PRICE_TICKET")) {
						EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), GetDataSourceFindById("articulos").FieldCollectionFindByName("PrecioLibre"), "DM_PRECIOLIBRE_NEVER", 0);  //combobox
						{
						}
					} else {
						EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), GetDataSourceFindById("articulos").FieldCollectionFindByName("PrecioLibre"), "DM_PRECIOLIBRE", 0);  //combobox
						{
						}
					}

					// The age verification switch appears only when the AGEV region option is on.
					if (gsRegionData.GetConfigBoolean("AGEV")) {
						EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_AgeV", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 500, 240, 200, 65, cCommon.getLanguageString(R.string.AGEV), GetDataSourceFindById("articulos").FieldCollectionFindByName("AgeVerification"), "DM_ACTIVO", 0);  //switch
						{
						}
					}

					//color
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen").setFieldColor(GetDataSourceFindById("articulos").FieldCollectionFindByName("Color"));
				}

				// Tariffs tab: grid over "tarifas", whose rows live in TMP_TARIFAS1.
				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab15", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Tarifas), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Tarifas", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), GetDataSourceFindById("tarifas"), false, "", 0);  //grid
					{
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

						// Inside this grid, the editor named Ed_Familia shows the tariff type.
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 140, 0, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("tarifas").FieldCollectionFindByName("TipoTarifa"), "DM_TIPO_TARIFA", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 120, 0, cCommon.getLanguageString(R.string.Importe), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Importe"), "DM_MONEY", false, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TarifaImpuesto", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 120, 0, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Impuesto"), "DM_IMPUESTOS", false, 0);  //combobox
						{
						}

					}
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabPageIsScrollable(false);
					// The auto-edit settings make the grid's edits go to TMP_TARIFAS1, keyed by
					// Codigo; TableToTarifas copies them to tm_TarifasArticulos after a post.
					GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditTable("TMP_TARIFAS1");
					GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditClaves(new String[]{"Codigo"});
				}


				// Stocks tab: limits, stock switches, sales unit and measure, and a display-only
				// current stock that ViewInitialized fills.
				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Stocks), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMin", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Minimo), GetDataSourceFindById("articulos").FieldCollectionFindByName("StMin"), "DM_NUMERIC_3DEC", 0);  //edit
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMax", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Maximo), GetDataSourceFindById("articulos").FieldCollectionFindByName("StMax"), "DM_NUMERIC_3DEC", 0);  //edit
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Controla", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 90, 200, 65, cCommon.getLanguageString(R.string.Controla_Stocks), GetDataSourceFindById("articulos").FieldCollectionFindByName("ControlaStock"), "DM_CONTROLASTOCK", 0);  //switch
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_VenderSinStock", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 90, 200, 65, cCommon.getLanguageString(R.string.Vender_Sin_Stock), GetDataSourceFindById("articulos").FieldCollectionFindByName("VenderSinStock"), "DM_ESTADO", 0);  //switch
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Devolucion", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 150, 200, 65, cCommon.getLanguageString(R.string.Permite_Devolucion), GetDataSourceFindById("articulos").FieldCollectionFindByName("Devolucion"), "DM_DEVOLUCION", 0);  //switch
					{
					}

					// These two captions are passed to getLanguageString as literal texts, not
					// resource ids.
					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_CodigoUnidades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 220, 150, 65, cCommon.getLanguageString("Unidades venta"), GetDataSourceFindById("articulos").FieldCollectionFindByName("UnidadCodigo"), "DM_UNIDADES", 0);
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_ValorUnidades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 220, 150, 65, cCommon.getLanguageString("Medida"), GetDataSourceFindById("articulos").FieldCollectionFindByName("UnidadValor"), "DM_NUMERIC_4DEC", 0);  //edit
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StockActual", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 230, 150, 65, cCommon.getLanguageString(R.string.Stock_actual_), null, "DM_NUMERIC_2DEC", true, 0);  //edit
					{
					}

				}

				// Classifications tab: a read-only grid over TMP_PROPIEDADES1 and a button bound
				// to the Ed_Button_Modificar_Propiedades action from CreateActions.
				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Clasificaciones), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Propiedades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3"), 510, 10, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);  //button
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Propiedades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3"), 20, 10, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Clasificaciones), GetDataSourceFindById("propiedades"), false, "", 0);  //grid
					{
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Valor_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 210, 180, 0, cCommon.getLanguageString(R.string.Valor), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Valor_Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

					}

					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Propiedades").setActionOnClick(
							GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Propiedades"));

					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
				}

				// Supplements tab: force switch, a modify button and a read-only grid over
				// TMP_SUPLEMENTOS1.
				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab4", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Suplementos), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaSuplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 20, 27, 225, 65, cCommon.getLanguageString(R.string.Fuerza_Suplementos), GetDataSourceFindById("articulos").FieldCollectionFindByName("FuerzaSuplementos"), "DM_FUERZASUPLEMENTOS", 0);  //switch
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Suplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);  //button
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Suplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Suplementos), GetDataSourceFindById("suplementos"), false, "", 0);  //grid
					{
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Suplemento", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Suplementos"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("suplementos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Suplemento", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Suplementos"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("suplementos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

					}

					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Suplementos").setActionOnClick(
							GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Suplementos"));

					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4").setTabPageIsScrollable(false);
				}

				// Modifiers and production tab. Ed_LabelImpresoras lists the printers of the
				// chosen production group, and the listener below recomputes it when the group
				// changes.
				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab5", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Modificadores_y_Grupos_de_Produccion), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaModificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 27, 225, 65, cCommon.getLanguageString(R.string.Fuerza_Modificadores), GetDataSourceFindById("articulos").FieldCollectionFindByName("FuerzaModificadores"), "DM_FUERZAMODIFICADORES", 0);  //switch
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_GrupProd", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 260, 27, 180, 65, cCommon.getLanguageString(R.string.Grupo_de_Produccion), GetDataSourceFindById("articulos").FieldCollectionFindByName("GrupoProd"), "DM_GRUPOS_PRODUCCION", 0);  //combobox
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Label, "Ed_LabelImpresoras", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 460, 27, 50, 65, "", null, "DM_NOMBRE_60", 0);  //label
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Modificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);  //button
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Modificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Modificadores), GetDataSourceFindById("modificadores"), false, "", 0);  //grid
					{
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Modificador", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Modificadores"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("modificadores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Modificador", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Modificadores"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("modificadores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

					}
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Modificadores").setActionOnClick(
							GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Modificadores"));
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_GrupProd").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
						@Override
						public void OnCurrentValueChanged(Object sender, Object value) {
							cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(sender, value);
						}});

					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabPageIsScrollable(false);
				}

				// Packs tab: pack type combo, insert and delete buttons and a grid over
				// TMP_PACKS1. ViewInitialized locks the type while pack lines exist.
				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab6", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Packs), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoPack", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 20, 10, 180, 65, cCommon.getLanguageString(R.string.Tipo_de_Pack), GetDataSourceFindById("articulos").FieldCollectionFindByName("TipoPack"), "DM_PACKS", 0);  //combobox
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Insertar_Producto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Insertar), null, null, 0);  //button
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Eliminar_Producto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Eliminar), null, null, 0);  //button
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 20, 100, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Packs), GetDataSourceFindById("packs"), false, "", 0);  //grid
					{
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Pack", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("packs").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("packs").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Grupo_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 100, 0, cCommon.getLanguageString(R.string.Grupo), GetDataSourceFindById("packs").FieldCollectionFindByName("NombreGrupo"), "DM_CODIGO_50", true, 0);  //edit
						{
						}

					}
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabPageIsScrollable(false);
				}

				// Pad tab with a big image and an info memo bound to the "pad" source; TableToPad
				// saves these editors' values.
				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab7", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Pad), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen_Pad", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7"), 20, 10, 300, 300, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("pad").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);  //image
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Memo, "Ed_Info_Pad", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7"), 20, 170, -1, -2, cCommon.getLanguageString(R.string.Informacion), GetDataSourceFindById("pad").FieldCollectionFindByName("Info"), "DM_MEMO", true, 0);  //memo
					{
					}

					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen_Pad").setImageSize(pEnum.imageSize.Big);
				}

				// The pack buttons are wired here, after the tab block.
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Insertar_Producto").setActionOnClick(
						GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Insertar_Producto"));

				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Eliminar_Producto").setActionOnClick(
						GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Eliminar_Producto"));

				// Only PRO and SERVER licences get multi-language names on articles. The
				// translations dialog receives class ART, the current code and name and the
				// current list. On close it keeps RESULT_TRANSLATION_VALUES when confirmed and the
				// list it was given otherwise.
				if(LICENSEKIND==cLicenseManager.LicenseKind.SIODROIDPRO||LICENSEKIND== cLicenseManager.LicenseKind.SIODROIDSERVER) {
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                        @Override
                        public void onClick(Object sender, gsEditor editor) {

                            aMultiidioma multiidioma=new aMultiidioma(getWindowParent(),context) ;
							multiidioma.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
							multiidioma.setCardKind(pEnum.CardKind.Unbound);
							multiidioma.setCardParent(getWindowParent());
							multiidioma.CLASE="ART";
							multiidioma.CODIGO=(String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
							multiidioma.TEXTONATIVO=(String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
							multiidioma.TRANSLATION_VALUES=TRANSLATION_VALUES;
							multiidioma.setOnWindowCloseListener(new OnWindowCloseListener() {
								@Override
								public void Listener(boolean result) {
									if(result) {
										TRANSLATION_VALUES=multiidioma.RESULT_TRANSLATION_VALUES;
									} else {
										TRANSLATION_VALUES=multiidioma.TRANSLATION_VALUES;
									}
								}});
							multiidioma.CreateLayout("main");
                        }
                    });
				}
				// The Pad tab is always hidden
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7").setTabVisible(false);
			}

			// SIODROIDONE hides the stocks and tariffs tabs; its prices go through the Ed_Precio_*
			// editors on the first tab.
			if(LICENSEKIND==cLicenseManager.LicenseKind.SIODROIDONE) {
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2").setTabVisible(false);
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabVisible(false);
			}

			// The classifications and packs tabs follow their module switches in pAssist.
			if(!pAssist.isClasificacionesActive()) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabVisible(false);

			if(!pAssist.isPacksActive()) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabVisible(false);

			// The modifiers tab is shown when either production or modifiers is active and hidden
			// when both are off.
			if (!pAssist.isProduccionActive() && !pAssist.isModificadoresActive())
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(false);
			else
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(true);
		}

        /**
         * The codes declared here match the button editor names and the strings tested in
         * ODAEL_MODULE.
         */
        @Override
        public void CreateActions() {
            ActionAdd("articulos", 0, "Ed_Button_Modificar_Propiedades",  "Ed_Button_Modificar_Propiedades", pEnum.ToolBarAction.Custom, null);
            ActionAdd("articulos", 0, "Ed_Button_Modificar_Suplementos",  "Ed_Button_Modificar_Suplementos", pEnum.ToolBarAction.Custom, null);
            ActionAdd("articulos", 0, "Ed_Button_Modificar_Modificadores",  "Ed_Button_Modificar_Modificadores", pEnum.ToolBarAction.Custom, null);
            ActionAdd("articulos", 0, "Ed_Button_Insertar_Producto",  "Ed_Button_Insertar_Producto", pEnum.ToolBarAction.Custom, null);
            ActionAdd("articulos", 0, "Ed_Button_Eliminar_Producto", "Ed_Button_Eliminar_Producto", pEnum.ToolBarAction.Custom, null);
        }

        /**
         * No queries of its own: all sources come from the caller through setDataSources.
         */
        @Override
        public void CreateDataConnection() {

        }

        /**
         * Completes the card once the view exists. It loads inline prices (SIODROIDONE), defaults
         * the unit, shows stock for edits, prefills inserts from cArticulos_Last, shows the first
         * tab, sets tab states and the printers label, locks the pack type while lines exist,
         * starts the scanner and, on insert, copies the selected family's colour and image.
         */
        @Override
        public void ViewInitialized() {
            if (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE)
            {
                TarifasToTable();
            }

            // An empty sales unit is set to "U".
            if (pBasics.isNotNullAndEmpty((String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoUnidades").GetCurrentValue()) == false)
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoUnidades").SetCurrentValue("U");

            // Current stock is shown only when editing under PRO or SERVER. With ControlaStock "S"
            // it is filled asynchronously through the listener; otherwise the field shows "N/A"
            // and is disabled.
            if ((getCardKind() == pEnum.CardKind.Edit) && ((LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDPRO) || (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDSERVER)))
            {
                String CONTROLASTOCK = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Controla").GetCurrentValue() ;
                if (pBasics.isEquals("S", CONTROLASTOCK))
                {
                    cPersistArticulos.cArticulo ART = new cPersistArticulos.cArticulo() ;
                    ART.codigo = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue() ;
                    ART.controlastock = true ;
                    // The listener writes ART.stockactual into Ed_StockActual when the stock
                    // information is reported.
                    ART.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
                        @Override
                        public void onStockInfoUpgraded(cPersistArticulos.cArticulo self) {
                            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue(String.valueOf(ART.stockactual));
                        }
                    });
                    ART.FillStocksInfo();
                }
                else
                {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue("N/A");
                    ((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").getComponentReference()).setEnabled(false);
                }
            }

            // On insert the editors are prefilled from the last inserted article, and each value
            // is applied only when non-empty.
            if (getCardKind() == pEnum.CardKind.Insert)
            {
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos))
                {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Iva").SetCurrentValue(cArticulos_Last.Impuestos);
                }
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos2))
                {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Iva2").SetCurrentValue(cArticulos_Last.Impuestos2);
                }
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Balanza))
                {
                    // Ed_Balanza exists only with a configured scale, so it is checked for null
                    // first.
                    if (GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Balanza") != null)
                        GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Balanza").SetCurrentValue(cArticulos_Last.Balanza);
                }
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.PrecioLibre))
                {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PrecioLibre").SetCurrentValue(cArticulos_Last.PrecioLibre);
                }
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Tipo))
                {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").SetCurrentValue(cArticulos_Last.Tipo);
                }
                // The family preset supplied by the auto-create flow.
                if (pBasics.isNotNullAndEmpty(AUTOCREATECODFAMILIA))
                {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Familia").SetCurrentValue(AUTOCREATECODFAMILIA);
                }
            }

            ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).ShowPage("Ed_Tab1");
            // Tabs and the printers label are computed for the values now in the editors.
            InitTabs();
            cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(null, GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_GrupProd").GetCurrentValue());

            // The type listener is added after the prefill and the explicit InitTabs call.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").addOnCurrentValueChangedListener(cArticulos_Card_OnCurrentValueChanged);

            // Once pack lines exist the pack type combo is disabled, since those lines' group
            // names come from the current type.
            if (GetDataSourceFindById("packs").GetCursor().getCount() > 0)
                ((gsAbstractEditComboBox) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(false);
            else
                ((gsAbstractEditComboBox) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(true);

            // Scanner input arrives on a serial callback; View.post on the barcode text moves it
            // onto that view's UI thread before DeviceSCN_AsyncDataReceived writes it.
            DeviceSCN = dDevices.LoadDeviceSCN();
            if (DeviceSCN != null)
            {
                DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                    @Override
                    public void onSerialReceived(final String CADENA) {
                        gsAbstractEditText aET = (gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").getComponentReference() ;
                        gsEditText eT = (gsEditText)aET.getComponent() ;
                        eT.post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceSCN_AsyncDataReceived(CADENA);
                            }
                        });
                    }
                });

                DeviceSCN.InitAsync();
            }

            // On insert, when the current family row has a Color, the new article takes that
            // colour and the family's image, both in its fields and in the image editor.
            if ((getCardKind() == pEnum.CardKind.Insert) && (GetDataSourceFindById("main").GetCursor()!=null) && (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) && (!GetDataSourceFindById("main").GetCursor().isNull("Color")))
            {
                GetDataSourceFindById("articulos").FieldCollectionFindByName("Color").setValue(GetDataSourceFindById("main").GetCursor().getInt("Color"));
                GetDataSourceFindById("articulos").FieldCollectionFindByName("Imagen").setValue(GetDataSourceFindById("main").GetCursor().getBlob("Imagen"));
                ((gsEditImage)((gsAbstractEditImage)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen").getComponentReference()).getComponent()).SetValue(GetDataSourceFindById("main").GetCursor().getBlob("Imagen"));
            }
        }

        /**
         * A scanned code is written to the barcode editor only while the "articulos" cursor is on
         * a row.
         */
        private void DeviceSCN_AsyncDataReceived(String cadena)
        {
            if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() >= 0)
            {
                ((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").getComponentReference()).SetValue(cadena);
            }
        }

        /**
         * Lists the printers of the selected production group. Each Impresora1 to Impresora6
         * column equal to "A" adds the translated "Imp" text with its number and "; ". Example:
         * printers 1 and 3 active give "Imp 1; Imp 3; ". An empty value or an unknown group clears
         * the label.
         */
        void cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(Object sender, Object value)
        {
            String VALOR = (String)value;
            if (pBasics.isNotNullAndEmpty(VALOR))
            {
                gsGenericDataSource GDS = new gsGenericDataSource(null);
                GDS.setConnectionId("main");
                GDS.setQuery("SELECT * from tm_GruposProduccion where Codigo = '" + pBasics.Normalize(VALOR) + "'");
                GDS.ActivateDataConnection(false);
                if (GDS.GetCursor().getCursor().getCount() > 0)
                {
                    String TEXTO = "";
                    GDS.GetCursor().getCursor().moveToFirst();
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora1")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 1; ";
                    }
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora2")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 2; ";
                    }
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora3")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 3; ";
                    }
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora4")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 4; ";
                    }
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora5")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 5; ";
                    }
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora6")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 6; ";
                    }
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_LabelImpresoras").SetCurrentValue(TEXTO);
                }
                else
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_LabelImpresoras").SetCurrentValue("");
                GDS.CloseDataConnection();
                GDS.Destroy();
            }
            else
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_LabelImpresoras").SetCurrentValue("");
        }

        // Enables or disables the card's tabs depending on the version and the article type
        protected void InitTabs()
        {
            // With cMain._Version 0 every tab except the basic one is disabled. Otherwise the type
            // decides: "1" enables stocks, classifications, supplements and modifiers and disables
            // packs; "2" enables classifications and packs only; "3" and any other value enable
            // stocks and classifications only.
            if (cMain._Version == 0)
            {
                ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab2");
                ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab3");
                ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
                ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
                ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
            }
            else
            {
                // The type is read from the editor, so an unsaved change already affects the tabs.
                String TIPO = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").GetCurrentValue();
                if (pBasics.isEquals(TIPO, "1"))
                {
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab4");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab5");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
                }
                else
                if (pBasics.isEquals(TIPO, "2"))
                {
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab2");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab6");
                }
                else
                if (pBasics.isEquals(TIPO, "3"))
                {
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
                }
                else
                {
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
                }
            }
        }

        /**
         * Registers the post hooks on the "articulos" source this card was given;
         * ManuallyDestroyComponents removes them again.
         */
        @Override
        public void ManuallyCreateComponents() {
            GetDataSourceFindById("articulos").addOnAfterPost(cArticulos_Card_OnAfterPost);
            GetDataSourceFindById("articulos").addOnBeforePost(cArticulos_Card_OnBeforePost);
        }


        /**
         * True only when the supplements, modifiers and packs lists are all empty.
         */
        protected boolean CanChangeTipo()
        {
            boolean Result = ((IsLineas("suplementos")==false) && (IsLineas("modificadores")==false) && (IsLineas("packs")==false));

            return Result;
        }

        /**
         * Counts the rows of the named source's cursor.
         */
        protected boolean IsLineas(String tabla)
        {
            return (GetDataSourceFindById(tabla).GetCursor().getCursor().getCount() > 0) ;
        }


        /**
         * Removes both post hooks and stops async scanner reading.
         */
        @Override
        public void ManuallyDestroyComponents() {
            GetDataSourceFindById("articulos").removeOnAfterPost(cArticulos_Card_OnAfterPost);
            GetDataSourceFindById("articulos").removeOnBeforePost(cArticulos_Card_OnBeforePost);
            if (DeviceSCN != null)
            {
                DeviceSCN.CloseAsync();
            }
        }


        /**
         * Closes the scanner port and disposes of it, then empties the six temporary tables. Only
         * TTable is checked for null before its ClearData.
         */
        @Override
        public void BeforeClose() {
            if (DeviceSCN != null)
            {
                DeviceSCN.CloseAsync();
                DeviceSCN.ClosePort();
                DeviceSCN.DisposePort();
                DeviceSCN = null ;
            }

            if (TTable != null)
                TTable.ClearData("TMP_TARIFAS1");
            TTableModificadores.ClearData("TMP_MODIFICADORES1") ;
            TTablePacks.ClearData("TMP_PACKS1") ;
            TTablePad.ClearData("TMP_PAD1") ;
            TTablePropiedades.ClearData("TMP_PROPIEDADES1") ;
            TTableSuplementos.ClearData("TMP_SUPLEMENTOS1") ;
        }

        /**
         * Creates all six temporary tables before any of them is filled.
         */
        protected void CreateCustomTable() {
            CreateCustomTableTarifas();
            CreateCustomTablePropiedades();
            CreateCustomTableSuplementos();
            CreateCustomTableModificadores();
            CreateCustomTablePacks();
            CreateCustomTablePad();
        }
		
		/**
		 * Drops and recreates TMP_TARIFAS1, so each card opening starts from an empty table with
		 * the current columns; DROP and CREATE share one try, and errors are shown.
		 */
		protected void CreateCustomTableTarifas() {
			try {
	        	
	    		TTable = GetDataSourceFindById("tarifas");
	    		
	    		String QUERY = "DROP TABLE [TMP_TARIFAS1]";
	    		
	    		TTable.setQuery(QUERY);
	    		TTable.ExecuteSQL();
	    		
				QUERY = "CREATE TABLE [TMP_TARIFAS1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Nombre] nvarchar(80)" + 
						"\n, [TipoTarifa] nvarchar(1)" + 
						"\n, [Impuesto] nvarchar(20)" + 
						"\n, [Importe] numeric(18,2));";
				
				TTable.setQuery(QUERY);
				TTable.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTable.setQuery("SELECT * FROM TMP_TARIFAS1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}
		
		/**
		 * TMP_PROPIEDADES1 has Codigo as primary key, matching the update by Codigo in
		 * cAMP_SetValueButtonClick.
		 */
		protected void CreateCustomTablePropiedades() {
			try {
	        	
				TTablePropiedades = GetDataSourceFindById("propiedades");
	    		
	    		String QUERY = "DROP TABLE [TMP_PROPIEDADES1]";
	    		
	    		TTablePropiedades.setQuery(QUERY);
	    		TTablePropiedades.ExecuteSQL();
	    		
				QUERY = "CREATE TABLE [TMP_PROPIEDADES1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Nombre] nvarchar(80)" + 
						"\n, [Valor] nvarchar(20)" + 
						"\n, [Valor_Nombre] nvarchar(80), PRIMARY KEY ([Codigo]));";
				
				TTablePropiedades.setQuery(QUERY);
				TTablePropiedades.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTablePropiedades.setQuery("SELECT * FROM TMP_PROPIEDADES1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}

		/**
		 * Codigo is the primary key, so a supplement appears at most once in the list.
		 */
		protected void CreateCustomTableSuplementos() {
			try {
	        	
				TTableSuplementos = GetDataSourceFindById("suplementos");
	    		
	    		String QUERY = "DROP TABLE [TMP_SUPLEMENTOS1]";
	    		
	    		TTableSuplementos.setQuery(QUERY);
	    		TTableSuplementos.ExecuteSQL();
	    		
				QUERY = "CREATE TABLE [TMP_SUPLEMENTOS1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Nombre] nvarchar(80)" + 
						"\n, PRIMARY KEY ([Codigo]));";
				
				TTableSuplementos.setQuery(QUERY);
				TTableSuplementos.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTableSuplementos.setQuery("SELECT * FROM TMP_SUPLEMENTOS1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}

		/**
		 * Codigo is the primary key, so a modifier appears at most once.
		 */
		protected void CreateCustomTableModificadores() {
			try {
	        	
				TTableModificadores = GetDataSourceFindById("modificadores");
	    		
	    		String QUERY = "DROP TABLE [TMP_MODIFICADORES1]";
	    		
	    		TTableModificadores.setQuery(QUERY);
	    		TTableModificadores.ExecuteSQL();
	    		
				QUERY = "CREATE TABLE [TMP_MODIFICADORES1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Nombre] nvarchar(80)" + 
						"\n, PRIMARY KEY ([Codigo]));";
				
				TTableModificadores.setQuery(QUERY);
				TTableModificadores.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTableModificadores.setQuery("SELECT * FROM TMP_MODIFICADORES1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}

		/**
		 * TMP_PACKS1 has no primary key, so the same product may appear in several groups.
		 */
		protected void CreateCustomTablePacks() {
			try {
	        	
				TTablePacks = GetDataSourceFindById("packs");
	    		
	    		String QUERY = "DROP TABLE [TMP_PACKS1]";
	    		
	    		TTablePacks.setQuery(QUERY);
	    		TTablePacks.ExecuteSQL();
	    		
				QUERY = "CREATE TABLE [TMP_PACKS1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Nombre] nvarchar(80)" + 
						"\n, [Grupo] nvarchar(20)" + 
						"\n, [NombreGrupo] nvarchar(80));";
				
				TTablePacks.setQuery(QUERY);
				TTablePacks.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTablePacks.setQuery("SELECT * FROM TMP_PACKS1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}
		
		/**
		 * One image and one info text per article, loaded by PadToTable.
		 */
		protected void CreateCustomTablePad() {
			try {
	        	
				TTablePad = GetDataSourceFindById("pad");
	    		
	    		String QUERY = "DROP TABLE [TMP_PAD1]";
	    		
	    		TTablePad.setQuery(QUERY);
	    		TTablePad.ExecuteSQL();
	    		
				QUERY = "CREATE TABLE [TMP_PAD1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Imagen] image" + 
						"\n, [Info] text);";
				
				TTablePad.setQuery(QUERY);
				TTablePad.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTablePad.setQuery("SELECT * FROM TMP_PAD1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}
		
		/**
		 * Disables the pack type combo while TMP_PACKS1 has rows and enables it otherwise,
		 * skipping the step when the editor has no component.
		 */
		private void ActualizaTipoPack() {
			//Controlar si sigue el Tipo de Pack activo o no
			if (GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference() != null) {
				if (TTablePacks.GetCursor().getCount() > 0) {
					((gsAbstractEditComboBox) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(false);
				} else {
					((gsAbstractEditComboBox) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(true);
				}
			}
		}
		
		
		/**
		 * Loads prices for the current article. A current row with PerteneceA set returns at once.
		 * Under SIODROIDONE it writes the prices of the first three active sale tariffs and the
		 * first purchase tariff into the Ed_Precio_* editors, 0.0 when no price row exists. Other
		 * licences rebuild TMP_TARIFAS1 with one row per active tariff, ordered by type.
		 */
		protected void TarifasToTable() {
	
			if (aArticulos.this.LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE) {
	
				String ARTICULO = null;
				if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > - 1) {
					ARTICULO = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
					if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA"))) return;
				}
				
				
				//Copiamos las tarifas
				gsGenericDataSource gds_Tarifas = new gsGenericDataSource(null);
				gds_Tarifas.setConnectionId("main");
				gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
				gds_Tarifas.ActivateDataConnection(false);
				
				Double IMPORTE;
				gds_Tarifas.GetCursor().moveToFirst();
				// i numbers the tariffs in the same order CreateFields used for the editor names;
				// only i below 4 has an editor.
				int i = 1;
				while (gds_Tarifas.GetCursor().getCursor().isAfterLast() == false) {
					
					if (i < 4) {
					
						//Obtenemos el importe
						IMPORTE = 0.0;
						
						gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
						gds_ArticulosTarifa.setConnectionId("main");
						gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + String.valueOf(ARTICULO).replace("'", "''") + "' and Codigo_Tarifa = '" + String.valueOf(gds_Tarifas.GetCursor().getString("Codigo")).replace("'", "''") + "'");
						gds_ArticulosTarifa.ActivateDataConnection(false);
						
						gds_ArticulosTarifa.GetCursor().moveToFirst();
						
						if (gds_ArticulosTarifa.GetCursor().getCount() > 0) {
							IMPORTE = gds_ArticulosTarifa.GetCursor().getDouble("Importe");
						}
						
						gsAbstractEditText AET = (gsAbstractEditText) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_V" + i).getComponentReference();
						AET.SetValue(String.valueOf(IMPORTE));
						
						gds_ArticulosTarifa.CloseDataConnection();
						gds_ArticulosTarifa.Destroy();
					
					}

					i++;
					
					gds_Tarifas.GetCursor().moveToNext();
				}
		
				gds_Tarifas.CloseDataConnection();
				gds_Tarifas.Destroy();
				
				//Copiamos las tarifas
				gsGenericDataSource gds_Tarifas1 = new gsGenericDataSource(null);
				gds_Tarifas1.setConnectionId("main");
				gds_Tarifas1.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
				gds_Tarifas1.ActivateDataConnection(false);
		
				gds_Tarifas1.GetCursor().moveToFirst();
				// The purchase count restarts at 4 to reach Ed_Precio_C4.
				i = 4;
				while (gds_Tarifas1.GetCursor().getCursor().isAfterLast() == false) {
					
					if (i < 5) {
					
						//Obtenemos el importe
						IMPORTE = 0.0;
						
						gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
						gds_ArticulosTarifa.setConnectionId("main");
						gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + String.valueOf(ARTICULO).replace("'", "''") + "' and Codigo_Tarifa = '" + String.valueOf(gds_Tarifas1.GetCursor().getString("Codigo")).replace("'", "''") + "'");
						gds_ArticulosTarifa.ActivateDataConnection(false);
						
						gds_ArticulosTarifa.GetCursor().moveToFirst();
						
						if (gds_ArticulosTarifa.GetCursor().getCount() > 0) {
							IMPORTE = gds_ArticulosTarifa.GetCursor().getDouble("Importe");
						}
						
						gsAbstractEditText AET = (gsAbstractEditText) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_C" + i).getComponentReference();
						AET.SetValue(String.valueOf(IMPORTE));
						
						gds_ArticulosTarifa.CloseDataConnection();
						gds_ArticulosTarifa.Destroy();
					
					}

					i++;
					
					gds_Tarifas1.GetCursor().moveToNext();
				}
		
				gds_Tarifas1.CloseDataConnection();
				gds_Tarifas1.Destroy();
				
			} else {
			
				try {

					String ARTICULO = null;
					if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > - 1) {
						ARTICULO = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
						if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA"))) return;
					}
					
					// The table is emptied before refilling, so repeated calls don't duplicate
					// rows.
					TTable.ClearData("TMP_TARIFAS1");
					
					//Copiamos las tarifas
					gsGenericDataSource gds_Tarifas = new gsGenericDataSource(null);
					gds_Tarifas.setConnectionId("main");
					gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
					gds_Tarifas.ActivateDataConnection(false);
					
					pCursor CU = gds_Tarifas.GetCursor(); 
					
					CU.moveToFirst();
					while (CU.getCursor().isAfterLast() == false) {
						
						// Stored price and tax are read only when editing an existing article;
						// inserts get 0 and an empty tax for every tariff.
						if (ARTICULO != null && getCardKind() != pEnum.CardKind.Insert) {
						
							//Obtenemos el importe
							gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
							gds_ArticulosTarifa.setConnectionId("main");
							gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + ARTICULO.replace("'", "''") + "' and Codigo_Tarifa = '" + String.valueOf(CU.getString("Codigo")).replace("'", "''") + "'");
							gds_ArticulosTarifa.ActivateDataConnection(false);
							
							ContentValues NEWR = new ContentValues();
							NEWR.put("Codigo", CU.getString("Codigo"));
							NEWR.put("Nombre", CU.getString("Nombre"));
							NEWR.put("TipoTarifa", CU.getString("Tipo"));
							
							pCursor ARTAR = gds_ArticulosTarifa.GetCursor();
							ARTAR.moveToFirst();
							if (ARTAR.getCount() > 0) {
								NEWR.put("Importe", ARTAR.getDouble("Importe"));
								NEWR.put("Impuesto", ARTAR.getString("Impuesto"));
							} else {
								NEWR.put("Importe", 0);
								NEWR.put("Impuesto", "");
							}
							
							TTable.Insert("TMP_TARIFAS1", NEWR);
							
							gds_ArticulosTarifa.CloseDataConnection();
							gds_ArticulosTarifa.Destroy();
							
						} else {
							ContentValues NEWR = new ContentValues();
							NEWR.put("Codigo", CU.getString("Codigo"));
							NEWR.put("Nombre", CU.getString("Nombre"));
							NEWR.put("TipoTarifa", CU.getString("Tipo"));
							NEWR.put("Importe", 0);
							NEWR.put("Impuesto", "");
							TTable.Insert("TMP_TARIFAS1", NEWR);
						}
						
						CU.moveToNext();
					}
					
					gds_Tarifas.CloseDataConnection();
					gds_Tarifas.Destroy();
					TTable.RefreshCursor();
				
				} catch (Exception E) {
			    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
				}

			}
		}

        /**
         * Same escaping as sqlLiteral: quoted, inner quotes doubled, null becomes 'null'.
         */
        private String sqlText(String value)
        {
            return DatabaseUtils.sqlEscapeString(String.valueOf(value));
        }

        /**
         * Writes tariff prices for the article as an upsert per tariff and logs each change. Under
         * SIODROIDONE the values come from the editors: text that Double.valueOf rejects, for
         * example "12,50", is saved as 0.0, and Impuesto is set to null. Other licences copy
         * Importe and Impuesto from every TMP_TARIFAS1 row. Returns false only when that second
         * branch throws.
         */
        protected boolean TableToTarifas(String articulo)
        {

            boolean ok;

            // En SIODROIDONE los precios se toman de los editores de la ficha
            if(aArticulos.this.LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE){

                gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
                gds_ArticulosTarifa.setConnectionId("main");
                gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos");
                gds_ArticulosTarifa.ActivateDataConnection(false);

                // Tarifas de venta: editores Ed_Precio_V1..Ed_Precio_V3
                int i = 1;
                gsGenericDataSource gds1 = new gsGenericDataSource(null);
                gds1.setConnectionId("main");
                gds1.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
                gds1.ActivateDataConnection();
                gds1.GetCursor().moveToFirst();
                while (gds1.GetCursor().getCursor().isAfterLast() == false) {
                    if(i < 4) {
                        gsAbstractEditText AET = (gsAbstractEditText) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_V" + i).getComponentReference();
                        String VALUE = (String) AET.GetValue();
                        Double VALUED = 0.0;
                        try {
                            VALUED = Double.valueOf(VALUE);
                        } catch (Exception e) {
                            VALUED = 0.0;
                        }
                        // An existing price row for this tariff and article is modified; otherwise
                        // one is inserted.
                        gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = " + sqlText(gds1.GetCursor().getString("Codigo")) + " and Codigo_Articulo = " + sqlText(articulo));
                        pCursor CA = gds_ArticulosTarifa.GetCursor();
                        if (CA.getCount() > 0){
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Importe", VALUED);
                            ROWT.putNull("Impuesto");
                            gds_ArticulosTarifa.Modify("tm_TarifasArticulos", ROWT, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{gds1.GetCursor().getString("Codigo"), articulo});
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + articulo + " tariff " + gds1.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                        else {
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Codigo_Tarifa", gds1.GetCursor().getString("Codigo"));
                            ROWT.put("Codigo_Articulo", articulo);
                            ROWT.put("Importe", VALUED);
                            ROWT.putNull("Impuesto");
                            gds_ArticulosTarifa.Insert("tm_TarifasArticulos", ROWT);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + articulo + " tariff " + gds1.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                    }
                    i++;
                    gds1.GetCursor().moveToNext();
                }
                gds1.CloseDataConnection();
                gds1.Destroy();

                // Tarifas de compra: editor Ed_Precio_C4
                i=4;
                gsGenericDataSource gds11 = new gsGenericDataSource(null);
                gds11.setConnectionId("main");
                gds11.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
                gds11.ActivateDataConnection();
                gds11.GetCursor().moveToFirst();
                while (gds11.GetCursor().getCursor().isAfterLast() == false) {
                    if(i < 5) {
                        gsAbstractEditText AET = (gsAbstractEditText) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_C" + i).getComponentReference();
                        String VALUE = (String) AET.GetValue();
                        Double VALUED = 0.0;
                        try {
                            VALUED = Double.valueOf(VALUE);
                        } catch (Exception e) {
                            VALUED = 0.0;
                        }
                        gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = " + sqlText(gds11.GetCursor().getString("Codigo")) + " and Codigo_Articulo = " + sqlText(articulo));
                        pCursor CA = gds_ArticulosTarifa.GetCursor();
                        if (CA.getCount() > 0){
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Importe", VALUED);
                            ROWT.putNull("Impuesto");
                            gds_ArticulosTarifa.Modify("tm_TarifasArticulos", ROWT, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{gds11.GetCursor().getString("Codigo"), articulo});
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + articulo + " tariff " + gds11.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                        else {
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Codigo_Tarifa", gds11.GetCursor().getString("Codigo"));
                            ROWT.put("Codigo_Articulo", articulo);
                            ROWT.put("Importe", VALUED);
                            ROWT.putNull("Impuesto");
                            gds_ArticulosTarifa.Insert("tm_TarifasArticulos", ROWT);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + articulo + " tariff " + gds11.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                    }
                    i++;
                    gds11.GetCursor().moveToNext();
                }
                gds11.CloseDataConnection();
                gds11.Destroy();

                gds_ArticulosTarifa.RefreshCursor();
                gds_ArticulosTarifa.CloseDataConnection();
                gds_ArticulosTarifa.Destroy();

                ok=true;

            }
            else {
                try {

                    gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
                    gds_ArticulosTarifa.setConnectionId("main");
                    gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos");
                    gds_ArticulosTarifa.ActivateDataConnection(false);

                    pCursor CU = TTable.GetCursor();
                    CU.moveToFirst();
                    while (CU.getCursor().isAfterLast() == false) {
                        gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = " + sqlText(CU.getString("Codigo")) + " and Codigo_Articulo = " + sqlText(articulo));
                        pCursor CA = gds_ArticulosTarifa.GetCursor();
                        if (CA.getCount() > 0){
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Importe", CU.getDouble("Importe"));
                            ROWT.put("Impuesto", CU.getString("Impuesto"));
                            gds_ArticulosTarifa.Modify("tm_TarifasArticulos", ROWT, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{CU.getString("Codigo"), articulo});
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,"Changed price product " + articulo + " tariff " + CU.getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                        else {
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Codigo_Tarifa", CU.getString("Codigo"));
                            ROWT.put("Codigo_Articulo", articulo);
                            ROWT.put("Importe", CU.getDouble("Importe"));
                            ROWT.put("Impuesto", CU.getString("Impuesto"));
                            gds_ArticulosTarifa.Insert("tm_TarifasArticulos", ROWT);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,"Added price product " + articulo + " tariff " + CU.getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                        CU.moveToNext();
                    }
                    gds_ArticulosTarifa.RefreshCursor();
                    gds_ArticulosTarifa.CloseDataConnection();
                    gds_ArticulosTarifa.Destroy();

                    ok = true;
                } catch (Exception E) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                    ok=false;
                }
            }
            return ok;
        }

        /**
         * Fills TMP_PROPIEDADES1 with one row per property. On insert, or with no current article,
         * every value is empty. When editing, the article's stored value and its display name are
         * looked up, and a value missing from t0_PropiedadesValores is shown as empty. A variant
         * child returns before any row is added.
         */
        protected void PropiedadesToTable()
        {
            try {

                String ARTICULO = null;
                if(GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    ARTICULO = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
                    if(pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                gsGenericDataSource gds_Propiedades = new gsGenericDataSource(null);
                gds_Propiedades.setConnectionId("main");
                gds_Propiedades.setQuery("SELECT * FROM t0_Propiedades order by Nombre");
                gds_Propiedades.ActivateDataConnection(false);

                gsGenericDataSource gds_Propiedades_Valores = new gsGenericDataSource(null);
                gds_Propiedades_Valores.setConnectionId("main");
                gds_Propiedades_Valores.setQuery("SELECT * FROM t0_PropiedadesValores order by Codigo");
                gds_Propiedades_Valores.ActivateDataConnection(false);

                pCursor PROPI = gds_Propiedades.GetCursor();
                PROPI.moveToFirst();
                while (PROPI.getCursor().isAfterLast() == false) {
                    // getCardKind() tells insert from edit, so an insert never shows values of the
                    // row the cursor last pointed to.
                    if(ARTICULO == null || getCardKind() == pEnum.CardKind.Insert)
                    {
                        ContentValues NEWR = new ContentValues();
                        NEWR.put("Codigo", PROPI.getString("Codigo"));
                        NEWR.put("Nombre", PROPI.getString("Nombre"));
                        NEWR.put("Valor", "");
                        NEWR.put("Valor_Nombre", "");
                        TTablePropiedades.Insert("TMP_PROPIEDADES1", NEWR);
                    }
                    else {
                        gsGenericDataSource gds_ArticulosPropiedades = new gsGenericDataSource(null);
                        gds_ArticulosPropiedades.setConnectionId("main");
                        gds_ArticulosPropiedades.setQuery("select * from tm_ArticulosPropiedades where Codigo_Articulo = " + sqlText(ARTICULO) + " and Codigo_Propiedad = " + sqlText(PROPI.getString("Codigo")));
                        gds_ArticulosPropiedades.ActivateDataConnection(false);
                        ContentValues NEWR = new ContentValues();
                        NEWR.put("Codigo", PROPI.getString("Codigo"));
                        NEWR.put("Nombre", PROPI.getString("Nombre"));
                        pCursor ARPRO = gds_ArticulosPropiedades.GetCursor();
                        ARPRO.moveToFirst();
                        if(ARPRO.getCount() > 0)
                        {
                            gds_Propiedades_Valores.setQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = " + sqlText(PROPI.getString("Codigo")) + " and Codigo = " + sqlText(ARPRO.getString("Valor_Propiedad")));
                            pCursor PROVA = gds_Propiedades_Valores.GetCursor();
                            PROVA.moveToFirst();
                            if(PROVA.getCount() > 0)
                            {
                                NEWR.put("Valor", ARPRO.getString("Valor_Propiedad"));
                                NEWR.put("Valor_Nombre", PROVA.getString("Nombre"));
                            }
                            else {
                                NEWR.put("Valor", "");
                                NEWR.put("Valor_Nombre", "");
                            }
                        }
                        else {
                            NEWR.put("Valor", "");
                            NEWR.put("Valor_Nombre", "");
                        }
                        TTablePropiedades.Insert("TMP_PROPIEDADES1", NEWR);
                        gds_ArticulosPropiedades.CloseDataConnection();
                        gds_ArticulosPropiedades.Destroy();
                    }
                    PROPI.moveToNext();
                }
                GetDataSourceFindById("propiedades").RefreshCursor();

                gds_Propiedades_Valores.CloseDataConnection();
                gds_Propiedades_Valores.Destroy();

                gds_Propiedades.CloseDataConnection();
                gds_Propiedades.Destroy();

            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            }
        }

        /**
         * Writes every temporary property row back as an upsert keyed by property and article,
         * including rows whose Valor is empty. Returns false and shows the error if anything
         * throws.
         */
        protected boolean TableToPropiedades(String articulo)
        {
            boolean ok;
            try {

                gsGenericDataSource gds_ArticulosPropiedades = new gsGenericDataSource(null);
                gds_ArticulosPropiedades.setConnectionId("main");
                gds_ArticulosPropiedades.setQuery("select * from tm_ArticulosPropiedades");
                gds_ArticulosPropiedades.ActivateDataConnection(false);

                pCursor CUR = TTablePropiedades.GetCursor();
                CUR.moveToFirst();
                while (CUR.getCursor().isAfterLast() == false) {
                    gds_ArticulosPropiedades.setQuery("select * from tm_ArticulosPropiedades where Codigo_Propiedad = " + sqlText(CUR.getString("Codigo")) + " and Codigo_Articulo = " + sqlText(articulo));
                    pCursor ARPRO = gds_ArticulosPropiedades.GetCursor();
                    if (ARPRO.getCount() > 0){
                        ContentValues ROWT = new ContentValues();
                        ROWT.put("Valor_Propiedad", CUR.getString("Valor"));
                        gds_ArticulosPropiedades.Modify("tm_ArticulosPropiedades", ROWT, "Codigo_Propiedad=? and Codigo_Articulo=?", new String[]{CUR.getString("Codigo"), articulo});
                    }
                    else {
                        ContentValues ROWT = new ContentValues();
                        ROWT.put("Codigo_Propiedad", CUR.getString("Codigo"));
                        ROWT.put("Codigo_Articulo", articulo);
                        ROWT.put("Valor_Propiedad", CUR.getString("Valor"));
                        gds_ArticulosPropiedades.Insert("tm_ArticulosPropiedades", ROWT);
                    }
                    CUR.moveToNext();
                }
                gds_ArticulosPropiedades.RefreshCursor();
                gds_ArticulosPropiedades.CloseDataConnection();
                gds_ArticulosPropiedades.Destroy();

                ok=true;
            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                ok=false;
            }
            return ok;
        }

        /**
         * Fills TMP_SUPLEMENTOS1 from the article's supplement links, naming each from the active
         * Tipo '3' articles and falling back to "*** NO EXISTE ***". A variant child returns
         * before anything is read.
         */
        protected void SuplementosToTable()
        {
            try {

                String ARTICULO = null;
                if(GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    ARTICULO = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
                    if(pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
                gds_Articulos.setConnectionId("main");
                gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre");
                gds_Articulos.ActivateDataConnection(false);

                gsGenericDataSource gds_ArticulosSuplementos = new gsGenericDataSource(null);
                gds_ArticulosSuplementos.setConnectionId("main");
                gds_ArticulosSuplementos.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = " + sqlText(ARTICULO));
                gds_ArticulosSuplementos.ActivateDataConnection(false);

                pCursor ARSUP = gds_ArticulosSuplementos.GetCursor();
                ARSUP.moveToFirst();
                while (ARSUP.getCursor().isAfterLast() == false) {
                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Codigo", ARSUP.getString("Codigo_Suplemento"));
                    gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo = " + sqlText(ARSUP.getString("Codigo_Suplemento")));
                    pCursor ARTIC = gds_Articulos.GetCursor();
                    ARTIC.moveToFirst();
                    if(ARTIC.getCount() > 0)
                    {
                        NEWR.put("Nombre", ARTIC.getString("Nombre"));
                    }
                    else {
                        NEWR.put("Nombre", "*** NO EXISTE ***");
                    }
                    TTableSuplementos.Insert("TMP_SUPLEMENTOS1", NEWR);
                    ARSUP.moveToNext();
                }
                GetDataSourceFindById("suplementos").RefreshCursor();

                gds_ArticulosSuplementos.CloseDataConnection();
                gds_ArticulosSuplementos.Destroy();

                gds_Articulos.CloseDataConnection();
                gds_Articulos.Destroy();

            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            }
        }

        /**
         * Replaces the article's supplement links: every existing row is deleted, then one is
         * inserted per temporary row. Example: links {S1, S2} with a list {S2, S3} end as {S2,
         * S3}.
         */
        protected boolean TableToSuplementos(String articulo)
        {
            boolean ok;
            try {

                gsGenericDataSource gds_ArticulosSuplementos = new gsGenericDataSource(null);
                gds_ArticulosSuplementos.setConnectionId("main");
                gds_ArticulosSuplementos.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = " + sqlText(articulo));
                gds_ArticulosSuplementos.ActivateDataConnection(false);
                gds_ArticulosSuplementos.Delete("tm_ArticulosSuplementos", "Codigo_Articulo=?", new String[]{articulo});

                pCursor CUR = TTableSuplementos.GetCursor();
                CUR.moveToFirst();
                while (CUR.getCursor().isAfterLast() == false) {
                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Codigo_Articulo", articulo);
                    NEWR.put("Codigo_Suplemento", CUR.getString("Codigo"));
                    gds_ArticulosSuplementos.Insert("tm_ArticulosSuplementos", NEWR);
                    CUR.moveToNext();
                }
                gds_ArticulosSuplementos.RefreshCursor();
                gds_ArticulosSuplementos.CloseDataConnection();
                gds_ArticulosSuplementos.Destroy();

                ok = true;
            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                ok = false;
            }
            return ok;
        }

        /**
         * Returns null for null and the pBasics.Normalize result otherwise; callers place the
         * result between quotes.
         */
        private String sqlValue(String value) {
            return value == null ? null : pBasics.Normalize(value);
        }

        //region Modificadores
        protected void ModificadoresToTable(){
            // Fills TMP_MODIFICADORES1 from tm_ArticulosModificadores for the current article,
            // naming each from t0_Modificadores with the placeholder for unknown codes. A variant
            // child returns early.
            try{
                String ARTICULO = null;
                if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1)
                {
                    ARTICULO = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                gsGenericDataSource gds_Modificadores;
                gds_Modificadores = new gsGenericDataSource(null);
                gds_Modificadores.setConnectionId("main");
                gds_Modificadores.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                gds_Modificadores.ActivateDataConnection(false);

                gsGenericDataSource gds_ArticulosModificadores;
                gds_ArticulosModificadores = new gsGenericDataSource(null);
                gds_ArticulosModificadores.setConnectionId("main");
                gds_ArticulosModificadores.setQuery("select * from tm_ArticulosModificadores where Codigo_Articulo = '" + sqlValue(ARTICULO) + "'");
                gds_ArticulosModificadores.ActivateDataConnection(false);

                pCursor ARMOD = gds_ArticulosModificadores.GetCursor();
                ARMOD.moveToFirst();

                while (!ARMOD.getCursor().isAfterLast())
                {
                    ContentValues NEWR = new ContentValues();

                    NEWR.put("Codigo", ARMOD.getString("Codigo_Modificador"));
                    gds_Modificadores.setQuery("SELECT * FROM t0_Modificadores where Codigo = '" + sqlValue(ARMOD.getString("Codigo_Modificador")) + "'");
                    pCursor CUMOD = gds_Modificadores.GetCursor();
                    CUMOD.moveToFirst();
                    if (CUMOD.getCount() > 0)
                        NEWR.put("Nombre", CUMOD.getString("Nombre"));
                    else
                        NEWR.put("Nombre", "*** NO EXISTE ***");
                    TTableModificadores.Insert("TMP_MODIFICADORES1", NEWR);

                    ARMOD.moveToNext();
                }

                GetDataSourceFindById("modificadores").RefreshCursor();

                gds_ArticulosModificadores.CloseDataConnection();
                gds_ArticulosModificadores.Destroy();
                gds_Modificadores.CloseDataConnection();
                gds_Modificadores.Destroy();
            }catch (Exception E){
                com.zenvatix.siodroid.cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            }
        }

        /**
         * Replaces the article's modifier links, deleting all then inserting one per temporary
         * row; returns false and shows the error if anything throws.
         */
        protected boolean TableToModificadores(String articulo){
            try{

                gsGenericDataSource gds_ArticulosModificadores;
                gds_ArticulosModificadores = new gsGenericDataSource(null);
                gds_ArticulosModificadores.setConnectionId("main");
                gds_ArticulosModificadores.setQuery("select * from tm_ArticulosModificadores where Codigo_Articulo = '" + com.zenvatix.siobase.common.pBasics.Normalize(articulo) + "'");
                gds_ArticulosModificadores.ActivateDataConnection(false);

                //BORRAMOS TODOS
                gds_ArticulosModificadores.Delete("tm_ArticulosModificadores","Codigo_Articulo=?",new String[]{articulo});

                pCursor CUR = TTableModificadores.GetCursor();
                CUR.moveToFirst();

                // Insertamos todos los modificadores contenidos en la tabla temporal
                while (!CUR.getCursor().isAfterLast())
                {
                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Codigo_Articulo", articulo);
                    NEWR.put("Codigo_Modificador", CUR.getString("Codigo"));
                    gds_ArticulosModificadores.Insert("tm_ArticulosModificadores", NEWR);

                    CUR.moveToNext();
                }

                gds_ArticulosModificadores.RefreshCursor();

                gds_ArticulosModificadores.CloseDataConnection();
                gds_ArticulosModificadores.Destroy();

                return true;
            }catch (Exception E){
                com.zenvatix.siodroid.cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                return false;
            }
        }
        //endregion

        //region Packs
        protected void PacksToTable(){
            // Fills TMP_PACKS1 from tm_ArticulosPacks, naming each product among active Tipo '1'
            // articles and each group within the stored TipoPack. A variant child returns early.
            // If reading the current article's TipoPack or any lookup throws, the inner empty
            // catch stops the fill, and the list is still refreshed and every source closed.
            try{
                String ARTICULO = null;
                if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1)
                {
                    ARTICULO = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                //RENELLENAMOS LA TABLA TEMPORAL DE PACKS
                gsGenericDataSource gds_Articulos;
                gds_Articulos = new gsGenericDataSource(null);
                gds_Articulos.setConnectionId("main");
                gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' order by Nombre");
                gds_Articulos.ActivateDataConnection(false);

                gsGenericDataSource gds_ArticulosPacks;
                gds_ArticulosPacks = new gsGenericDataSource(null);
                gds_ArticulosPacks.setConnectionId("main");
                gds_ArticulosPacks.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + sqlValue(ARTICULO) + "'");
                gds_ArticulosPacks.ActivateDataConnection(false);

                gsGenericDataSource gds_PacksValores;
                gds_PacksValores = new gsGenericDataSource(null);
                try
                {
                    gds_PacksValores.setConnectionId("main");
                    gds_PacksValores.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + sqlValue(GetDataSourceFindById("articulos").GetCursor().getString("TipoPack")) + "'");
                    gds_PacksValores.ActivateDataConnection(false);

                    pCursor ARPAC = gds_ArticulosPacks.GetCursor();
                    ARPAC.moveToFirst();

                    while (!ARPAC.getCursor().isAfterLast())
                    {
                        ContentValues NEWR = new ContentValues();

                        NEWR.put("Codigo", ARPAC.getString("Codigo_Pack"));
                        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and Codigo = '" + sqlValue(ARPAC.getString("Codigo_Pack")) + "'");
                        pCursor ARTIC = gds_Articulos.GetCursor();
                        ARTIC.moveToFirst();

                        if (ARTIC.getCount() > 0)
                            NEWR.put("Nombre", ARTIC.getString("Nombre"));
                        else
                            NEWR.put("Nombre", "*** NO EXISTE ***");

                        NEWR.put("Grupo", ARPAC.getString("Grupo"));
                        gds_PacksValores.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + sqlValue(GetDataSourceFindById("articulos").GetCursor().getString("TipoPack")) + "' and Codigo = '" + sqlValue(ARPAC.getString("Grupo")) + "'");
                        pCursor PAVAL = gds_PacksValores.GetCursor();
                        PAVAL.moveToFirst();
                        if (PAVAL.getCount() > 0)
                            NEWR.put("NombreGrupo", PAVAL.getString("Nombre"));
                        else
                            NEWR.put("NombreGrupo", "*** NO EXISTE ***");

                        TTablePacks.Insert("TMP_PACKS1", NEWR);

                        ARPAC.moveToNext();
                    }
                }
                catch (Exception e)
                {
                }

                GetDataSourceFindById("packs").RefreshCursor();

                gds_PacksValores.CloseDataConnection();
                gds_PacksValores.Destroy();
                gds_ArticulosPacks.CloseDataConnection();
                gds_ArticulosPacks.Destroy();
                gds_Articulos.CloseDataConnection();
                gds_Articulos.Destroy();

            }catch (Exception E){
                com.zenvatix.siodroid.cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            }
        }

        /**
         * Replaces the article's pack lines with the temporary rows, keeping both Codigo_Pack and
         * Grupo for each.
         */
        protected boolean TableToPacks(String articulo){
            try{
                gsGenericDataSource gds_ArticulosPacks;
                gds_ArticulosPacks = new gsGenericDataSource(null);
                gds_ArticulosPacks.setConnectionId("main");
                gds_ArticulosPacks.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + com.zenvatix.siobase.common.pBasics.Normalize(articulo) + "'");
                gds_ArticulosPacks.ActivateDataConnection(false);

                //BORRAMOS TODOS
                gds_ArticulosPacks.Delete("tm_ArticulosPacks","Codigo_Articulo=?",new String[]{articulo});

                pCursor CUR = TTablePacks.GetCursor();
                CUR.moveToFirst();

                // Insertamos todos los packs contenidos en la tabla temporal
                while (!CUR.getCursor().isAfterLast())
                {
                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Codigo_Articulo", articulo);
                    NEWR.put("Codigo_Pack", CUR.getString("Codigo"));
                    NEWR.put("Grupo", CUR.getString("Grupo"));
                    gds_ArticulosPacks.Insert("tm_ArticulosPacks", NEWR);
                    CUR.moveToNext();
                }

                gds_ArticulosPacks.RefreshCursor();

                gds_ArticulosPacks.CloseDataConnection();
                gds_ArticulosPacks.Destroy();

                return true;
            }catch (Exception E){
                com.zenvatix.siodroid.cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                return false;
            }
        }
        //endregion

        //region Datos de la Pad
        protected void PadToTable(){
            // Fills TMP_PAD1 from tm_ArticulosPad. When the table stays empty, an insert is
            // started on the "pad" source so the image and info editors have a row; otherwise the
            // cursor goes to the first row. A variant child returns early.
            try{
                //Aplicamos los datos de la pad
                String ARTICULO = null;
                if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1)
                {
                    ARTICULO = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                gsGenericDataSource gds_ArticulosPad;
                gds_ArticulosPad = new gsGenericDataSource(null);
                gds_ArticulosPad.setConnectionId("main");
                gds_ArticulosPad.setQuery("select * from tm_ArticulosPad where Codigo = '" + sqlValue(ARTICULO) + "'");
                gds_ArticulosPad.ActivateDataConnection(false);

                pCursor CUR = gds_ArticulosPad.GetCursor();
                CUR.moveToFirst();

                while (!CUR.getCursor().isAfterLast()){
                    ContentValues NEWR = new ContentValues();

                    NEWR.put("Codigo", CUR.getString("Codigo"));
                    NEWR.put("Imagen", CUR.getBlob("Imagen"));
                    NEWR.put("Info", CUR.getString("Info"));
                    TTablePad.Insert("TMP_PAD1", NEWR);
                    CUR.moveToNext();
                }
                
                GetDataSourceFindById("pad").RefreshCursor();
                if (TTablePad.GetCursor().getCount() <= 0) {
                    GetDataSourceFindById("pad").Action_Insert();
                }else{
                    GetDataSourceFindById("pad").GetCursor().moveToFirst();
                }

                gds_ArticulosPad.CloseDataConnection();
                gds_ArticulosPad.Destroy();
            }catch (Exception E){
                com.zenvatix.siodroid.cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            }
        }

        /**
         * Replaces the pad row with one built from the pad editors' current values, even when both
         * are empty; returns false and shows the error if anything throws.
         */
        protected boolean TableToPad(String articulo){
            try{

                gsGenericDataSource gds_ArticulosPad;
                gds_ArticulosPad = new gsGenericDataSource(null);
                gds_ArticulosPad.setConnectionId("main");
                gds_ArticulosPad.setQuery("select * from tm_ArticulosPad where Codigo = '" + com.zenvatix.siobase.common.pBasics.Normalize(articulo) + "'");
                gds_ArticulosPad.ActivateDataConnection(false);

                //BORRAMOS TODOS
                gds_ArticulosPad.Delete("tm_ArticulosPad","Codigo=?",new String[]{articulo});

                ContentValues NEWR = new ContentValues();
                NEWR.put("Codigo", articulo);
                NEWR.put("Imagen", (byte[])GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen_Pad").GetCurrentValue());
                NEWR.put("Info", (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue());
                gds_ArticulosPad.Insert("tm_ArticulosPad", NEWR);

                gds_ArticulosPad.CloseDataConnection();
                gds_ArticulosPad.Destroy();

                return true;
            }catch (Exception E){
                com.zenvatix.siodroid.cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                return false;
            }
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


	}

	/***********************************************************
	 * ULTIMOS VALORES DEL ULTIMO ARTICULO INSERTADO
	 ***********************************************************/
	public static class cArticulos_Last{
		/**
		 * Static fields, so they outlive any single card: aArticulos_Card's after-post writes them
		 * on insert and its ViewInitialized reads them to prefill the next insert. Each stays null
		 * until the first insert.
		 */
		public static String Impuestos = null;
        public static String Impuestos2       = null ;
        public static String Tipo             = null ;
        public static String PrecioLibre      = null ;
        public static String Balanza          = null ;
	}

    /**
     * Family edit card (620 by 350) over the "main" source: code, visibility, image with colour
     * and name, with multi-language names for licences other than SIODROIDONE. After a post it
     * removes the family's cached images and saves translations under class FAM.
     */
    public class aFamilias_Card extends gsGenericData
    {
        //region Constructor
        public aFamilias_Card(Object theParent, Context theContext)
        {
            super(null);

            DataTable = "tm_Familias";
            Claves.add("Codigo");
            context = theContext;
            setWindowParent(theParent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            setCardHeight(350);
            setCardWidth(620);

            // OperationID "main" names the families source the card edits.
            OperationID = "main";
        }
        //endregion

        //region CreateDataConnection()
        public void CreateDataConnection()
        {
        }
        //endregion

        //region CreateFields() Método para definir los campos que aparecerán en la pantalla
        public void CreateFields(){
            //region "main" Elementos de la categoría "main"
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            // Visible uses DM_FAMILIAVISIBLE, the domain the page uses for the family field.
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Visible", null, 220, 80, 130, 65, cCommon.getLanguageString(R.string.Visible), GetDataSourceFindById("main").FieldCollectionFindByName("Visible"), "DM_FAMILIAVISIBLE", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 420, 120, 155, 150, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            //endregion

            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setFieldColor(GetDataSourceFindById("main").FieldCollectionFindByName("Color"));

            // Families get translations for every licence except SIODROIDONE, which differs from
            // articles, where only PRO and SERVER get them.
            if (LICENSEKIND != cLicenseManager.LicenseKind.SIODROIDONE) {
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);

                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object sender, gsEditor editor) {
                        // The dialog gets class FAM, the current code and name and the current
                        // translation list; on close the list is kept from
                        // RESULT_TRANSLATION_VALUES when confirmed and from TRANSLATION_VALUES
                        // otherwise.
                        final gsGenericData cI_I = new aMultiidioma(getWindowParent(), context);
                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        cI_I.setCardKind(pEnum.CardKind.Unbound);
                        cI_I.setCardParent(getWindowParent());
                        ((aMultiidioma) cI_I).CLASE = "FAM";
                        ((aMultiidioma) cI_I).CODIGO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        ((aMultiidioma) cI_I).TEXTONATIVO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        ((aMultiidioma) cI_I).TRANSLATION_VALUES = TRANSLATION_VALUES;
                        cI_I.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void Listener(boolean result) {
                                if (result) {
                                    TRANSLATION_VALUES = ((aMultiidioma) cI_I).RESULT_TRANSLATION_VALUES;
                                }else{
                                    TRANSLATION_VALUES = ((aMultiidioma) cI_I).TRANSLATION_VALUES;
                                }
                            }
                        });
                        cI_I.CreateLayout("main");
                    }
                });
            }
        }
        //endregion

        //region CreateActions() Método para definir los botones de acción que aparecerán en la pantalla
        public void CreateActions(){

        }
        //endregion

        //region CreateFilterBar() Método para definir los campos de filtrado que aparecerán en la pantalla
        public void CreateFilterBar(){

        }
        //endregion

        //region CreateToolBar() Método para definir los botones que aparecerán en la barra de herramientas
        public void CreateToolBar(){

        }
        //endregion

        //region CreateFooterBar() Método para definir los botones que aparecerán en la barra inferior
        public void CreateFooterBar(){

        }
        //endregion

        //region Eventos
        ArrayList<ContentValues> TRANSLATION_VALUES = null;
        /**
         * Runs only while the families cursor has a row (position zero or more): removes that
         * code's image files and saves its translations.
         */
        protected gsGenericDataSource.OnAfterPost cFamilias_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor sender, ContentValues newValues, ContentValues oldValues) {
                if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
                    pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, newValues.getAsString("Codigo"));
                    cTranslations.SaveAllTranslations("FAM", newValues.getAsString("Codigo"), TRANSLATION_VALUES);
                }
            }
        };

        /**
         * Registers the after-post hook on "main"; ManuallyDestroyComponents removes it, so it
         * doesn't stay on the source after the card is gone.
         */
        @Override
        public void ManuallyCreateComponents()
        {
            //ELIMINACION MANUAL DE IMAGENES ASOCIADAS A LA FAMILIA
            GetDataSourceFindById("main").addOnAfterPost(cFamilias_Card_OnAfterPost);
        }

        /**
         * Matches the registration in ManuallyCreateComponents.
         */
        @Override
        public void ManuallyDestroyComponents() {
            GetDataSourceFindById("main").removeOnAfterPost(cFamilias_Card_OnAfterPost);
        }

        /**
         * Nothing beyond the base behaviour.
         */
        @Override
        public void ViewInitialized(){
            super.ViewInitialized();
        }

    }


}
