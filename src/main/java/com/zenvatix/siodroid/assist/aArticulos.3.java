package com.zenvatix.siodroid.assist;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Data screen for families and articles. It has a main view and a grid view, and each view has a
 * family level and an article level.
 */
public class aArticulos extends gsGenericData {

    @Override
    public void CreateActions() {

        CreateDefaultActions("mainfamilias", "main");
        CreateDefaultActions("mainarticulos", "articulos");
        CreateDefaultActions("gridfamilias", "main");
        CreateDefaultActions("gridarticulos", "articulos");

        // These two actions switch between the main and grid views of the same data.
        ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

        // Icon variant depends on the action bar color of the current layout
        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "")) {
            ActionAdd("main", 3, "OrdenaF", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1");
            ActionAdd("mainarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar");
            ActionAdd("gridarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar");
        } else {
            ActionAdd("main", 3, "OrdenaF", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1_black");
            ActionAdd("mainarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar_black");
            ActionAdd("gridarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar_black");
        }

        String resultado = gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO");

        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "")) {
            ActionAdd("mainarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones");
            ActionAdd("gridarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones");
            ActionAdd("mainarticulos", 5, "OrdenaA", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1");
        } else {
            ActionAdd("mainarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones_black");
            ActionAdd("gridarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones_black");
            ActionAdd("mainarticulos", 5, "OrdenaA", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1_black");
        }

        // The action is enabled only when the config value equals exactly "S"; a missing or other
        // value disables it. It is still added in both cases, so the lookups here and in
        // CreateToolBar find it.
        if (!pBasics.isEquals(resultado, "S")) {
            // This must run after the ActionAdd calls above, because the lookup is by name.
            GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
            GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        }

        // The "Insert" actions come from CreateDefaultActions, so these caption changes must
        // follow those calls.
        GetDataActionFindById("mainfamilias").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));
        GetDataActionFindById("gridfamilias").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));
        GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));
        GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));

    }

    @Override
    public void CreateToolBar() {

        String resultado = gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO");

        CreateDefaultToolBar("mainfamilias", "main", "mainfamilias", 0, "main");
        CreateDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 1, "main");
        CreateDefaultToolBar("gridfamilias", "main", "gridfamilias", 0, "grid");
        CreateDefaultToolBar("gridarticulos", "articulos", "gridarticulos", 1, "grid");

        // OrdenaF is registered under the "main" action set, not "mainfamilias". The toolbar
        // therefore looks it up there.
        ToolBarActionAdd("mainfamilias", GetDataActionFindById("main").ActionCollectionFindByName("OrdenaF"));
        // gridarticulos gets no OrdenaA entry, and gridfamilias gets no OrdenaF entry.
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Duplicar"));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones"));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("OrdenaA"));
        ToolBarActionAdd("gridarticulos", GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Duplicar"));
        ToolBarActionAdd("gridarticulos", GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones"));

        // The toolbar copy of Diferenciaciones is disabled separately from the action disabled in
        // CreateActions. Both use the same "S" test.
        if (!pBasics.isEquals(resultado, "S")) {
            GetDataToolBarFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
            GetDataToolBarFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        }

    }

    @Override
    public void ViewInitialized() {

        // When AUTOCREATEARTICULO is set, an insert card opens as soon as the view is ready. The
        // card is pre-filled with AUTOCREATECODFAMILIA.
        if (AUTOCREATEARTICULO) {

            aArticulos_Card cI_I = new aArticulos_Card(this.getWindowParent(), this.context);

            cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Articulo));
            cI_I.AUTOCREATECODFAMILIA = AUTOCREATECODFAMILIA;
            cI_I.setCardKind(pEnum.CardKind.Insert);
            cI_I.setCardParent(this.getWindowParent());
            cI_I.setDataSources(this.getDataSources());
            cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
                @Override
                public void Listener(boolean result) {
                    // The card's close result is forwarded only when a listener is set.
                    if (ArticuloCreatedListener != null) ArticuloCreatedListener.Completed(result);
                }
            });

            cI_I.CreateLayout("articulos");

        }

    }

    protected void ExecDiferenciaciones() {

        // A position below 0 means no article row is selected, so the user is alerted instead.
        if (this.GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() < 0) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
        } else {
            aArticulosDiferenciaciones cIF_C = new aArticulosDiferenciaciones(this.getWindowParent(), this.context);
            // The child window works on the code of the currently selected article.
            cIF_C.Master = this.GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
            cIF_C.setCardCaption(cCommon.getLanguageString(R.string.Gestionar_Diferenciaciones));
            cIF_C.setCardKind(pEnum.CardKind.Unbound);
            cIF_C.setCardParent(this.getWindowParent());
            cIF_C.CreateLayout("main");
        }

    }

    protected void ExecDuplicar() {

        // The same selection check applies as for Diferenciaciones. Duplicating needs a selected
        // source article.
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
     * Copies article ArtOrigen to a new row with code ArtDestino and name NomDestino, then copies
     * its child rows. The flags choose which optional parts are copied. Properties and pad rows
     * are always copied. ArtOrigen is passed through pBasics.Normalize before it goes into each
     * quoted SQL literal; ArtDestino is written as given.
     */
    public void DuplicarArticulo(String ArtOrigen, String ArtDestino, String NomDestino, boolean DUPSTOCKS, boolean DUPPACKS, boolean DUPSUPLEMENTOS, boolean DUPMODIFICADORES) {

        gsGenericDataSource ORIGEN = new gsGenericDataSource(null);
        ORIGEN.setConnectionId("main");
        ORIGEN.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(ArtOrigen) + "'");
        ORIGEN.ActivateDataConnection(false);

        gsGenericDataSource DESTINO = new gsGenericDataSource(null);
        DESTINO.setConnectionId("main");
        DESTINO.ActivateDataConnection(false);

        // Precondition: ArtOrigen must exist in tm_Articulos. Every copied field below is read
        // from this first row.
        ORIGEN.GetCursor().moveToFirst();

        pCursor ORGROW = ORIGEN.GetCursor();

        ContentValues NEWROW = new ContentValues();

        NEWROW.put("Codigo", ArtDestino);
        NEWROW.put("Nombre", NomDestino);
        NEWROW.put("Familia", ORGROW.getString("Familia"));

        NEWROW.putNull("Imagen");

        // The barcode is left empty rather than copied. Favorito and UVendidas also start blank
        // and zero on the copy.
        NEWROW.put("CodBarras", "");
        NEWROW.put("Tipo", ORGROW.getString("Tipo"));
        NEWROW.put("PrecioLibre", ORGROW.getString("PrecioLibre"));
        NEWROW.put("Estado", ORGROW.getString("Estado"));

        if (ORGROW.isNull("PerteneceA")) {
            NEWROW.putNull("PerteneceA");
        } else {
            NEWROW.put("PerteneceA", ORGROW.getString("PerteneceA"));
        }

        gsGenericDataSource OOO = new gsGenericDataSource(null);
        OOO.setConnectionId("main");
        OOO.setQuery("SELECT max(Orden) FROM tm_Articulos");
        OOO.ActivateDataConnection(false);

        // SQL max over an empty table still returns one row, holding NULL. Any exception while
        // reading the value falls back to 0. Example: max(Orden) = 41 gives the copy Orden 42.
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

        NEWROW.put("Favorito", "");
        NEWROW.put("UVendidas", 0);
        NEWROW.put("IVA", ORGROW.getString("IVA"));
        NEWROW.put("IVA2", ORGROW.getString("IVA2"));
        NEWROW.putNull("HasChildren");
        NEWROW.put("Balanza", ORGROW.getString("Balanza"));

        if (ORGROW.isNull("UnidadValor")) {
            NEWROW.put("UnidadValor", 0.0f);
        } else {
            NEWROW.put("UnidadValor", ORGROW.getFloat("UnidadValor"));
        }

        NEWROW.put("UnidadCodigo", ORGROW.getString("UnidadCodigo"));

        // When DUPSTOCKS is false, ControlaStock, Devolucion and VenderSinStock are not put at
        // all. The insert then leaves those columns out.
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

        if (ORGROW.isNull("Color")) {
            NEWROW.putNull("Color");
        } else {
            NEWROW.put("Color", ORGROW.getInt("Color"));
        }

        // This replaces the null put for Imagen earlier. ContentValues keeps only the last value
        // per key, so the inserted row carries the source image.
        NEWROW.put("Imagen", ORGROW.getBlob("Imagen"));
        NEWROW.put("Visible", ORGROW.getString("Visible"));

        // The insert, the after-insert hook and the cursor refresh run in this order. The hook
        // receives NEWROW exactly as inserted.
        DESTINO.Insert("tm_Articulos", NEWROW);
        aArticulos_OnAfterInsert.onAfterInsert(this.GetDataSourceFindById("articulos").GetCursor(), NEWROW);
        this.GetDataSourceFindById("articulos").RefreshCursor();

        if (DUPMODIFICADORES) {

            NEWROW.put("FuerzaModificadores", ORGROW.getString("FuerzaModificadores"));

            gsGenericDataSource ORIGEN1 = new gsGenericDataSource(null);
            ORIGEN1.setConnectionId("main");
            ORIGEN1.setQuery("SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '" + pBasics.Normalize(ArtOrigen) + "'");
            ORIGEN1.ActivateDataConnection(false);

            gsGenericDataSource DESTINO1 = new gsGenericDataSource(null);
            DESTINO1.setConnectionId("main");
            DESTINO1.ActivateDataConnection(false);

            ORIGEN1.GetCursor().moveToFirst();

            // After moveToFirst on an empty result the cursor is already after last, so an article
            // with no modifiers inserts nothing here.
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

        if (DUPSUPLEMENTOS) {

            NEWROW.put("GrupoProd", ORGROW.getString("GrupoProd"));
            NEWROW.put("FuerzaSuplementos", ORGROW.getString("FuerzaSuplementos"));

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

        // Properties are copied whatever the flags are.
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

        NEWROW.put("TipoPack", ORGROW.getString("TipoPack"));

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

        // Pad rows are keyed by Codigo rather than Codigo_Articulo, and are always copied.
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
    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateFooterBar() {
    }

    /**
     * Notified with the result when the auto-created article card closes. It may be null.
     */
    public IArticuloCreated ArticuloCreatedListener;

    /**
     * Set before the view initializes to open a new-article card immediately.
     */
    public boolean AUTOCREATEARTICULO = false;
    public String AUTOCREATECODFAMILIA = "";

}
