/*
 * Shows the translations of one family or article text and gathers what the user types. The caller
 * sets CLASE, CODIGO, TEXTONATIVO and, if it wants, TRANSLATION_VALUES before the view is
 * initialized. CreateFields adds a flag image and an edit box for each row of t0_IdiomasTextos.
 * ViewInitialized fills the header and each edit box from the matching translation. BeforeClose
 * reads the edit boxes back into RESULT_TRANSLATION_VALUES. The language list is queried again on
 * every use, and editors are found by names built from its Codigo column.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTranslations;

import java.util.ArrayList;

public class aMultiidioma extends gsGenericData {


    public String CLASE="";
    public String CODIGO="";
    public String TEXTONATIVO="";

    /**
     * Translations shown when the page opens; when null or empty they are loaded from
     * cTranslations by CLASE and CODIGO.
     */
    public ArrayList<ContentValues> TRANSLATION_VALUES=null;

    public aMultiidioma(Object theParent, Context theContext)
    {
        super(null);

        this.DataTable="tm_Familias";

        this.Claves.add("Codigo");

        this.context=theContext;
        this.setWindowParent(theParent);

        this.gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");

        this.setCardHeight(350);
        this.setCardWidth(620);

        this.OperationID="main";
    }

    @Override
    public void CreateFields()
    {
        this.EditorAdd("main",pEnum.EditorKindEnum.Label, "Ed_ClaseCodigo", null, 20, 80 , 100, 25, null,null,"DM_CODIGO_20",0);
        this.EditorAdd("main",pEnum.EditorKindEnum.Label, "Ed_TextoNativo", null, 20, 81 , 100, 25, null,null,"DM_CODIGO_20",0);

        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ClaseCodigo").setLabelClass("LEFT_BIG");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TextoNativo").setLabelClass("LEFT_BIG_BOLD");

        // ROW starts at 82, right after the header labels' 80 and 81, and grows by one per
        // language, so three languages get 82, 83 and 84, with flags at 20 and edit boxes at 21.
        int ROW=82;
        for (ContentValues CS:GetDefinedLanguages()){
            this.EditorAdd("main",pEnum.EditorKindEnum.Image, "Ed_Bandera_"+CS.getAsString("Codigo"), null, 20, ROW , 90, 65, null,null,"DM_IMAGEN",0);
            this.EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Traduccion_"+CS.getAsString("Codigo"), null, 21, ROW , pBasics.DPixelsPto(pBasics.setMaxWidthInInches(4.0)), 65, CS.getAsString("Nombre"),null,"DM_CODIGO_20",0);
            // Flags are display only; just the edit box next to each one can be typed into.
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Bandera_"+CS.getAsString("Codigo")).setEditorReadOnly(true);

            ROW++;
        }
    }

    @Override
    public void CreateActions()
    {

    }

    @Override
    public void CreateDataConnection()
    {
        this.QueryAdd("main", "SELECT * FROM tm_Traducciones", "main");
    }

    @Override
    public void CreateFilterBar()
    {

    }

    @Override
    public void CreateToolBar()
    {

    }

    @Override
    public void CreateFooterBar()
    {

    }

    @Override
    public void ManuallyCreateComponents()
    {

    }

    @Override
    public void ManuallyDestroyComponents()
    {

    }

    @Override
    public void ViewInitialized()
    {
        // Only FAM and ART set the header label; any other CLASE leaves it empty.
        if (pBasics.isEquals(this.CLASE,"FAM")){
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ClaseCodigo").SetCurrentValue(cCommon.getLanguageString(R.string.Familia)+": "+this.CODIGO);}
        if (pBasics.isEquals(this.CLASE,"ART")){
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ClaseCodigo").SetCurrentValue(cCommon.getLanguageString(R.string.Articulo)+": "+this.CODIGO);}

        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TextoNativo").SetCurrentValue(this.TEXTONATIVO);

        // An empty list is treated like null, so a caller passing no entries still gets the stored
        // translations.
        if (this.TRANSLATION_VALUES==null){
            this.TRANSLATION_VALUES=cTranslations.GetAllTranslations(this.CLASE,this.CODIGO);
        }else if (this.TRANSLATION_VALUES.size()==0){
            this.TRANSLATION_VALUES=cTranslations.GetAllTranslations(this.CLASE,this.CODIGO);
        }

        for (ContentValues CS:GetDefinedLanguages())
        {
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Bandera_"+CS.getAsString("Codigo")).SetCurrentValue(CS.getAsByteArray("Imagen"));

            // Entries are matched by trIdioma; if several share a language the last one wins, and
            // a language with none keeps its box empty.
            for (ContentValues CV:this.TRANSLATION_VALUES){
                if (pBasics.isEquals(CS.getAsString("Codigo"),CV.getAsString("trIdioma")))
                {
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Traduccion_"+CS.getAsString("Codigo")).SetCurrentValue(CV.getAsString("Descripcion"));
                }
            }
        }

        // The base initialization runs only after all values have been set.
        super.ViewInitialized();
    }

    private ArrayList<ContentValues> GetDefinedLanguages()
    {
        ArrayList<ContentValues> CVS=new ArrayList<>();

        // A fresh data source is opened for each call and closed and destroyed before returning,
        // so each caller gets its own list copy.
        gsGenericDataSource DS1 =new gsGenericDataSource(null);
        DS1.setConnectionId("main");
        DS1.setQuery("SELECT * FROM t0_IdiomasTextos order by Codigo");
        DS1.ActivateDataConnection();

        DS1.GetCursor().moveToFirst();
        // An empty language table gives an empty list, so no language rows are created.
        while (DS1.GetCursor().getCursor().isAfterLast() == false) {
            CVS.add(pBasics.getRecord(DS1.GetCursor().getCursor()));
            DS1.GetCursor().moveToNext();
        }
        DS1.CloseDataConnection();
        DS1.Destroy();

        return CVS;
    }
    public ArrayList<ContentValues> GetEnteredLanguages()
    {
        ArrayList<ContentValues> CEUVES=new ArrayList<>();

        // One entry per defined language is returned even when its box was left empty, with the
        // Descripcion taken as typed.
        for (ContentValues CS:GetDefinedLanguages()){
            ContentValues CT=new ContentValues();

            CT.put("trClase",this.CLASE);
            CT.put("trCodigo",this.CODIGO);
            CT.put("trIdioma",CS.getAsString("Codigo"));
            CT.put("Descripcion",(String)((gsAbstractEditText)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Traduccion_"+CS.getAsString("Codigo")).getComponentReference()).GetValue());

            CEUVES.add(CT);
        }

        return CEUVES;
    }
    @Override
    public void BeforeClose() {
        super.BeforeClose();
        // Captured after the base close logic; this field stays null until the page closes.
        this.RESULT_TRANSLATION_VALUES=GetEnteredLanguages();
    }

    public ArrayList<ContentValues> RESULT_TRANSLATION_VALUES=null;
}
