package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import java.util.ArrayList;

public class aArticulos extends gsGenericData {
    cLicenseManager.LicenseKind LICENSEKIND = null;

    //region Declaración de tablas
    public class aArticulos_Card extends gsGenericData
    {

        gsGenericDataSource TTableModificadores;
        gsGenericDataSource TTablePacks;
        gsGenericDataSource TTablePad;

        private String sqlValue(String value) {
            return value == null ? null : pBasics.Normalize(value);
        }

        //region Modificadores
        protected void ModificadoresToTable(){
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

        protected boolean TableToModificadores(String articulo){
            try{

                gsGenericDataSource gds_ArticulosModificadores;
                gds_ArticulosModificadores = new gsGenericDataSource(null);
                gds_ArticulosModificadores.setConnectionId("main");
                gds_ArticulosModificadores.setQuery("select * from tm_ArticulosModificadores where Codigo_Articulo = '" + com.zenvatix.siobase.common.pBasics.Normalize(articulo) + "'");
                gds_ArticulosModificadores.ActivateDataConnection(false);

                //BORRAMOS TODOS
                gds_ArticulosModificadores.Delete("tm_ArticulosModificadores","Codigo_Articulo=?",new String[]{com.zenvatix.siobase.common.pBasics.Normalize(articulo)});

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

        protected boolean TableToPacks(String articulo){
            try{
                gsGenericDataSource gds_ArticulosPacks;
                gds_ArticulosPacks = new gsGenericDataSource(null);
                gds_ArticulosPacks.setConnectionId("main");
                gds_ArticulosPacks.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + com.zenvatix.siobase.common.pBasics.Normalize(articulo) + "'");
                gds_ArticulosPacks.ActivateDataConnection(false);

                //BORRAMOS TODOS
                gds_ArticulosPacks.Delete("tm_ArticulosPacks","Codigo_Articulo=?",new String[]{com.zenvatix.siobase.common.pBasics.Normalize(articulo)});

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

        protected boolean TableToPad(String articulo){
            try{

                gsGenericDataSource gds_ArticulosPad;
                gds_ArticulosPad = new gsGenericDataSource(null);
                gds_ArticulosPad.setConnectionId("main");
                gds_ArticulosPad.setQuery("select * from tm_ArticulosPad where Codigo = '" + com.zenvatix.siobase.common.pBasics.Normalize(articulo) + "'");
                gds_ArticulosPad.ActivateDataConnection(false);

                //BORRAMOS TODOS
                gds_ArticulosPad.Delete("tm_ArticulosPad","Codigo=?",new String[]{com.zenvatix.siobase.common.pBasics.Normalize(articulo)});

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
        //endregion
    }
    //endregion

    //region Clases Auxiliares

    public interface OnNuevoCodigoButtonClickHandler{
        Boolean NuevoCodigo(Object sender, int type, String CurrentCode);
    }

    public static class cArticulos_Last{
        public static String Impuestos = null;
        public static String Impuestos2 = null;
        public static String Tipo = null;
        public static String PrecioLibre = null;
        public static String Balanza = null;
    }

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
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Visible", null, 220, 80, 130, 65, cCommon.getLanguageString(R.string.Visible), GetDataSourceFindById("main").FieldCollectionFindByName("Visible"), "DM_FAMILIAVISIBLE", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 420, 120, 155, 150, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            //endregion

            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setFieldColor(GetDataSourceFindById("main").FieldCollectionFindByName("Color"));

            if (LICENSEKIND != cLicenseManager.LicenseKind.SIODROIDONE) {
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);

                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object sender, gsEditor editor) {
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
        protected gsGenericDataSource.OnAfterPost cFamilias_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor sender, ContentValues newValues, ContentValues oldValues) {
                if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
                    pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, newValues.getAsString("Codigo"));
                    cTranslations.SaveAllTranslations("FAM", newValues.getAsString("Codigo"), TRANSLATION_VALUES);
                }
            }
        };

        @Override
        public void ManuallyCreateComponents()
        {
            //ELIMINACION MANUAL DE IMAGENES ASOCIADAS A LA FAMILIA
            GetDataSourceFindById("main").addOnAfterPost(cFamilias_Card_OnAfterPost);
        }

        @Override
        public void ManuallyDestroyComponents() {
            GetDataSourceFindById("main").removeOnAfterPost(cFamilias_Card_OnAfterPost);
        }

        @Override
        public void ViewInitialized(){
            super.ViewInitialized();
        }

    }
    //endregion
}
