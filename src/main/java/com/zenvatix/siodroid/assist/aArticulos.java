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

/**
 * Maintenance screen for families (data source "main") and articles (data source "articulos"),
 * with handlers for delete, insert, modify, reorder and duplicate.
 */
public class aArticulos extends gsGenericData {

    /**
     * Callback that reports whether an article was created.
     */
    public interface IArticuloCreated {
        void Completed(boolean result);
    }

    /**
     * Handler for the new-code dialog. The button id and the entered code come from the sender
     * dialog.
     */
    public interface OnNuevoCodigoButtonClickHandler {
        Boolean NuevoCodigo(Object sender, int buttonId, String value);
    }

    public boolean AUTOCREATEARTICULO = false;
    public String AUTOCREATECODFAMILIA = "";

    public IArticuloCreated ArticuloCreatedListener;

    protected gsGenericDataSource.OnBeforeDelete cArticulos_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
        @Override
        public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
            cQuestions.Holder<String> mensaje = new cQuestions.Holder<>(null);
            // Nothing is removed unless CanDeleteArticulo allows it. On refusal its message is
            // shown and false cancels the delete.
            boolean puedo = cQuestions.CanDeleteArticulo(values.getAsString("Codigo"), null, mensaje);
            if (!puedo) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, mensaje.value, "");
                return false;
            } else {
                // Images, translations and the DeleteArticulo cleanup run only once deletion is
                // allowed and before the row itself goes.
                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, values.getAsString("Codigo"));
                cTranslations.SaveAllTranslations("ART", values.getAsString("Codigo"), null);
                cQuestions.DeleteArticulo(values.getAsString("Codigo"), null);
                return true;
            }
        }
    };

    protected gsGenericDataSource.OnBeforeDelete cFamilias_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
        @Override
        public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
            cQuestions.Holder<String> mensaje = new cQuestions.Holder<>(null);
            // Same pattern as the article handler. A family delete clears images and translations
            // but does not call DeleteArticulo.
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
     * After an article is inserted, makes sure it has a row in tm_TarifasArticulos for every
     * tariff in tm_Tarifas.
     */
    gsGenericDataSource.OnAfterInsert aArticulos_OnAfterInsert = new gsGenericDataSource.OnAfterInsert() {
        @Override
        public void onAfterInsert(pCursor sender, ContentValues values) {
            gsGenericDataSource DGT = new gsGenericDataSource(null);
            DGT.setConnectionId("main");
            DGT.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = '" + pBasics.Normalize(values.getAsString("Codigo")) + "'");
            DGT.ActivateDataConnection(false);

            gsGenericDataSource DGT1 = new gsGenericDataSource(null);
            DGT1.setConnectionId("main");
            DGT1.setQuery("SELECT * FROM tm_Tarifas");
            DGT1.ActivateDataConnection(false);

            // An empty tm_Tarifas means the loop body never runs and no price rows are added.
            pCursor CUR = DGT1.GetCursor();
            CUR.moveToFirst();
            while (!CUR.getCursor().isAfterLast()) {
                // Only tariffs that have no row for this article get one, priced at 0, so prices
                // already stored are left untouched and no tariff ends up with two rows.
                DGT.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = '" + pBasics.Normalize(values.getAsString("Codigo")) + "' and Codigo_Tarifa = '" + pBasics.Normalize(CUR.getString("Codigo")) + "'");

                if (DGT.GetCursor().getCount() <= 0) {
                    ContentValues Row = new ContentValues();
                    Row.put("Codigo_Tarifa", CUR.getString("Codigo"));
                    Row.put("Codigo_Articulo", values.getAsString("Codigo"));
                    Row.put("Importe", 0);
                    DGT.Insert("tm_TarifasArticulos", Row);
                }


                CUR.moveToNext();
            }

            // Both temporary sources are closed and destroyed once every tariff has been checked.
            DGT.RefreshCursor();
            DGT.CloseDataConnection();
            DGT.Destroy();

            DGT1.CloseDataConnection();
            DGT1.Destroy();
        }
    };

    gsGenericDataSource.OnAfterModify aArticulos_OnAfterModify = new gsGenericDataSource.OnAfterModify() {
        @Override
        public void onAfterModify(pCursor sender, ContentValues newValues, ContentValues oldValues) {
            gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
            gds_Articulos.setConnectionId("main");
            // Articles whose PerteneceA matches the modified code take these fields from it.
            // Orden, Favorito and HasChildren are reset to fixed values whatever the modified row
            // holds.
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
                gds_Articulos.Modify("tm_Articulos", ART, "Codigo=?", new String[]{CUR.getString("Codigo")});
                CUR.moveToNext();
            }

            // The children source is closed and destroyed after every child row has been updated.
            gds_Articulos.RefreshCursor();
            gds_Articulos.CloseDataConnection();
            gds_Articulos.Destroy();

        }
    };


    private LinearLayout TMP;
    cLicenseManager.LicenseKind LICENSEKIND = null;

    /**
     * Sets up a grid page keyed on Codigo with two layers, takes the help texts and menu from the
     * form, and routes data actions through ODAEL_MODULE.
     */
    public aArticulos(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        context = theContext;
        // Codigo is the key column for this data.
        Claves.add("Codigo");

        InstantiatePage((LinearLayout) theParent, R.string.Articulos);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        LICENSEKIND = cLicenseManager.getLicenseKind();

        form.setHelpCaption(R.string.Ayuda___Gestion_de_Familias_y_Articulos);
        form.setHelpMessage(R.string.HELPARTICULOS);
        form.setSHelpCaption("Ayuda___Gestion_de_Familias_y_Articulos");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos));

        // A 250-wide first layer and a second layer passed -1.
        AddLayer(true, 250, false);
        AddLayer(true, -1, false);

        pEnum.pageLayout layout = PageLayout;
        PageLayout = pEnum.pageLayout.Manual;

        ActivityMenu = form.ActivityMenu;

        ActivityForm = form;

        // Actions go through ODAEL_MODULE first. Only when it returns false does the default
        // handling run.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Returning true means the action has been handled here. Delete is the only case that can
     * return false, and only after its code checks pass.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                // Each custom code is tested on its own, and all of them return true, even an
                // unknown code.
                case Custom:
                    if (pBasics.isEquals(action.getCodigo(), "Diferenciaciones")) {
                        ExecDiferenciaciones();
                    }
                    if (pBasics.isEquals(action.getCodigo(), "Duplicar")) {
                        ExecDuplicar();
                    }

                    if (pBasics.isEquals(action.getCodigo(), "OrdenaF")) {
                        ((gsEditGridView) ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias").getComponentReference()).getComponent())
                                .setOnReordenaListener(new gsEditGridView.OnReordenaListener() {
                                    @Override
                                    public void onReordena(ArrayList<String> listaOrdenada) {
                                        // A null list leaves every Orden value as it was.
                                        if (listaOrdenada != null) {
                                            int order_cod = 0;

                                            // Orden follows list position from 0. For example, a
                                            // list [F2, F1, F3] stores F2=0, F1=1, F3=2.
                                            for (String codigo : listaOrdenada) {
                                                gsGenericDataSource TEST = new gsGenericDataSource(null);
                                                TEST.setConnectionId("main");
                                                ContentValues CV = new ContentValues();

                                                CV.put("Orden", order_cod);
                                                TEST.Modify("tm_Familias", CV, "Codigo = '" + pBasics.Normalize(codigo) + "'", null);

                                                order_cod++;
                                            }
                                            // Family order lives in "main", so that source is
                                            // refreshed to show the new order.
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
                                                // Article order is written the same way, 0 upward in
                                                // list order, and the "articulos" source is
                                                // refreshed.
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
                case Edit:

                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        // The family coded ARBEID cannot be edited from this screen.
                        if (pBasics.isEquals("ARBEID", GetDataSourceFindById("main").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        // The card gets this screen's data sources and binds to "main", so it
                        // edits the family under the cursor.
                        aFamilias_Card cI_I = new aFamilias_Card(getWindowParent(), context);

                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Familia_existente));
                        cI_I.setCardKind(pEnum.CardKind.Edit);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.setDataSources(getDataSources());
                        cI_I.CreateLayout("main");

                    }

                    if (pBasics.isEquals(action.getDataSourceId(), "articulos")) {
                        // The articles coded ARBEIDIN and ARBEIDUIT are blocked from editing in
                        // the same way.
                        if (pBasics.isEquals("ARBEIDIN", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        if (pBasics.isEquals("ARBEIDUIT", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        aArticulos_Card cI_I = new aArticulos_Card(getWindowParent(), context);

                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
                        cI_I.setCardKind(pEnum.CardKind.Edit);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.setDataSources(getDataSources());
                        cI_I.CreateLayout("articulos");
                    }

                    return true;
                case Insert:

                    // Insert has no blocked-code check, since no row exists yet.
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
                case Delete:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        // The same blocked codes are refused for delete as for edit, and the
                        // method returns true so the default delete does not run.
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
                    // Allowed deletes fall through to return false and are left to the default
                    // handling.
                    break;
            }

            return false;
        }
    };

    protected OnNuevoCodigoButtonClickHandler cIF_C_NuevoCodigoButtonClick = new OnNuevoCodigoButtonClickHandler() {
        @Override
        public Boolean NuevoCodigo(Object sender, int ButtonId, String newvalue) {
            // Only button 0 saves and duplicates. Any other button returns true without touching
            // the data.
            if (ButtonId == 0) {
                ((aArticulos_NuevoCodigo) sender).SaveToPrefs();

                boolean EXISTE;
                gsGenericDataSource TEST = new gsGenericDataSource(null);
                TEST.setConnectionId("main");
                TEST.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(newvalue) + "'");
                TEST.ActivateDataConnection(false);
                // Any row with the entered code means it is already taken.
                if (TEST.GetCursor().getCursor().getCount() > 0)
                    EXISTE = true;
                else
                    EXISTE = false;
                TEST.CloseDataConnection();
                TEST.Destroy();

                // An existing code stops here with false and nothing is duplicated.
                if (EXISTE) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_codigo_de_articulo_seleccionado_ya_existe_), "");
                    return false;
                }

                try {
                    String NEWCODIGO = ((aArticulos_NuevoCodigo) sender).getCodigo();
                    String NEWNOMBRE = ((aArticulos_NuevoCodigo) sender).getNombre();
                    boolean DUPSTOCKS = ((aArticulos_NuevoCodigo) sender).getDupStocks();
                    boolean DUPPACKS = ((aArticulos_NuevoCodigo) sender).getDupPacks();
                    boolean DUPSUPLEMENTOS = ((aArticulos_NuevoCodigo) sender).getDupSupplements();
                    boolean DUPMODIFICADORES = ((aArticulos_NuevoCodigo) sender).getDupModifiers();
                    boolean DUPOPEN = ((aArticulos_NuevoCodigo) sender).getDupOpen();

                    // The source code is read from the current "articulos" row before the refresh
                    // below, which may move the cursor off that row.
                    DuplicarArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"),
                            NEWCODIGO, NEWNOMBRE,
                            DUPSTOCKS,
                            DUPPACKS,
                            DUPSUPLEMENTOS,
                            DUPMODIFICADORES);

                    // After the copy, the list is reloaded so the new article can be found in it.
                    GetDataSourceFindById("articulos").RefreshCursor();
                    GetDataSourceFindById("articulos").GetCursor().getCursor().moveToFirst();

                    pCursor PAR = GetDataSourceFindById("articulos").GetCursor();

                    PAR.moveToFirst();
                    // Scans for the new code so the cursor sits on the copied row when the edit
                    // card binds to "articulos".
                    while (!PAR.getCursor().isAfterLast()) {
                        if (pBasics.isEquals(PAR.getString("Codigo"), newvalue)) {
                            // The edit card opens only while the cursor is on a valid row.
                            if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() >= 0) {
                                // DUPOPEN is not passed to DuplicarArticulo. It only decides
                                // whether the copy opens in an edit card.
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

                    return true;

                } catch (Exception E) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, E.getMessage(), E.getStackTrace());
                    return false;
                }
            }

            return true;
        }
    };


}
