/*
 * A settings page that edits six fiscal configuration values, stored in the "CLNT" configuration
 * group under keys starting with FSC_TAX_COLOMBIA_. The constructor inflates the page into the
 * parent layout, sets the help texts and registers a data-action listener. CreateFields builds one
 * tab of editors, and ViewInitialized fills them from configuration through LoadSelection.
 * CanClose checks that the required fields are filled in, asks the user what to do, writes the
 * editors back through SaveSelection and then calls the OnCloseActions callback. Every path of
 * CanClose returns false, so closing the page is left to that callback.
 */
package com.zenvatix.siodroid.assist.fiscalparameters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aParametrosFiscalizationCOLOMBIA  extends gsGenericData {
    /**
     * Holds the layout returned by InstantiatePage so that Close can empty it and drop the
     * reference.
     */
    private LinearLayout TMP;

    protected gsAbstractEditGridView eGV;
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    //region CloseActions Variables

    private OnCloseActions onCloseActions;
    /**
     * Callback that CanClose runs once the user has chosen to leave the page, whether or not the
     * values were saved.
     */
    public interface OnCloseActions {
        public abstract void onClose();
    }

    /**
     * Passing null is allowed; CanClose checks for null before each call, so the page then just
     * stays open.
     */
    public void setOnCloseActions(OnCloseActions closeactions) {
        onCloseActions = closeactions;
    }

    //endregion

    public aParametrosFiscalizationCOLOMBIA(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        // The context must be assigned before InstantiatePage, which uses it to get the layout
        // inflater service.
        context = theContext;

        Claves.add("Codigo");

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        InstantiatePage((LinearLayout)theParent, R.string.Configuracion_Fiscalizacion_COLOMBIA);

        form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_COLOMBIA);
        form.setHelpMessage(R.string.HELPFISCALIZACIONCOLOMBIA);

        pEnum.pageLayout tmppl = PageLayout;
        // The page is forced to a single layout before the activity menu and form are attached.
        PageLayout=pEnum.pageLayout.Single;

        ActivityMenu=form.ActivityMenu;
        ActivityForm=form;

        // Routes this page's data actions through ODAEL_MODULE instead of the default handling.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Returns true for every Custom action, marking it as handled; the "testButton" code currently
     * does nothing extra. Any other action kind returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener()
    {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction())
            {
                case Custom:
                    if (pBasics.isEquals(action.getCodigo(),"testButton")){

                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    public void InstantiatePage(LinearLayout root, int idcaption)
    {
        // Because a non-null root is passed, inflate attaches the assist page to root and returns
        // root itself, so TMP is the parent layout and the findViewById lookups search inside it.
        TMP = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
        viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The same localized caption is used for both the page header text and the card caption.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close(){
        // The base class closes first; after that the views under TMP are removed and the
        // reference is cleared, so a second Close skips this block.
        super.Close();
        if (TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void ViewInitialized()
    {
        LoadSelection();
    }

    @Override
    public void CreateFields()
    {
        // The tab component and its single tab page must exist before the other editors, which
        // look up "Ed_Tab1" by name to use it as their container.
        EditorAdd("main",pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1,"",null,null,0);
        EditorAdd("main",pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300,cCommon.getLanguageString(R.string.Datos_Basicos),null,null,0);

        EditorAdd("main",pEnum.EditorKindEnum.Memo, "Ed_Sucursal", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 10, 400, 120, cCommon.getLanguageString("COLOMBIA_DIRECCION_SUCURSAL"), null,"DM_MEMO",0);

        EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Cai", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 350, 60, cCommon.getLanguageString("COLOMBIA_NUMERO_REGISTRO"), null,"DM_NOMBRE_50",0);
        // Caps the registration number at 37 characters, below what the DM_NOMBRE_50 domain
        // allows.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").setTextMaxLength(37);

        EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_PrefijoFra", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190, 350, 60, cCommon.getLanguageString("COLOMBIA_PREFIJO_FRA"), null,"DM_NOMBRE_50",0);
        // The invoice prefix is capped at 10 characters.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").setTextMaxLength(10);

        EditorAdd("main",pEnum.EditorKindEnum.ComboDate, "Ed_FecMax", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 190, 350, 60, cCommon.getLanguageString("COLOMBIA_FEC_MAX"), null,"DM_NOMBRE_50",0);

        // The first and last invoice numbers use a zero-decimal numeric domain, but they are still
        // read and written as strings.
        EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_PriFra", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 290, 350, 60, cCommon.getLanguageString("COLOMBIA_PRI_FRA"), null,"DM_NUMERIC_0DEC",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_UltFra", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 290, 350, 60, cCommon.getLanguageString("COLOMBIA_ULT_FRA"), null,"DM_NUMERIC_0DEC",0);
    }

    /**
     * Copies each stored configuration value into its editor by key; ViewInitialized calls it, so
     * the editors must already exist.
     */
    private void LoadSelection() {
        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_SUCURSAL");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Sucursal").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_CAI");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PREFIJO");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_ULTFRA");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").SetCurrentValue(VALOR);

        // The maximum date is stored as a text field and must be converted to a Calendar before
        // the date editor can show it.
        String s = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX");
        try{
            Calendar C = pBasics.DateToCalendar(pBasics.getDateFromField(s));
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue(C);
        } catch (Exception e) {
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue(pBasics.DateToCalendar(new Date()));
        }

    }

    /**
     * Writes the editors back to the same keys LoadSelection reads, casting each text editor's
     * value to String. In the shown code it always returns true.
     */
    private Boolean SaveSelection() {

        // GUARDAMOS TODOS LOS VALORES
        String VALOR = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Sucursal").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_SUCURSAL", VALOR);

        VALOR = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_CAI", VALOR);

        VALOR = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_PREFIJO", VALOR);

        VALOR = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA", VALOR);

        VALOR = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_ULTFRA", VALOR);

        Calendar VALORC = (Calendar)GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").GetCurrentValue();
        try {
            // The Calendar is converted to Date and then to the stored text format; if any step
            // throws, today's date is stored instead.
            String V = pBasics.getFieldFromDate(pBasics.CalendarToDate(VALORC));
            gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX", V);
        } catch (Exception e) {
            String V = pBasics.getFieldFromDate(new Date());
            gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX", V);
        }

        return true;
    }

    /**
     * Decides how the page is left. It shows at most one question per call, and the callbacks
     * decide whether the page really closes.
     */
    @Override
    public Boolean CanClose()
    {
        boolean canclose = true;
        boolean ismodified=true;

        String VALOR = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").GetCurrentValue();
        // Ed_Sucursal is not a required field; only the registration number, prefix, first and
        // last invoice numbers and the date are checked.
        if (!pBasics.isNotNullAndEmpty(VALOR)) canclose=false;

        String VALOR1 = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").GetCurrentValue();
        if (!pBasics.isNotNullAndEmpty(VALOR1)) canclose=false;

        String VALOR2 = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").GetCurrentValue();
        if (!pBasics.isNotNullAndEmpty(VALOR2)) canclose=false;

        String VALOR3 = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").GetCurrentValue();
        if (!pBasics.isNotNullAndEmpty(VALOR3)) canclose=false;

        Calendar VALORC = (Calendar)GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").GetCurrentValue();
        // The converted text is discarded; the conversion only tests that the date editor holds a
        // value that can be stored.
        try {
            String V = pBasics.getFieldFromDate(pBasics.CalendarToDate(VALORC));
        } catch (Exception e) {
            canclose = false;
        }

        // When a required field is missing, the user is asked whether to discard changes.
        // Answering yes runs the close callback without saving, and answering no keeps the user on
        // the page.
        if (!canclose) {
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Question);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            TheMensaje.setExtendedInfo("");
            if (TheMensaje.Run()){
                if (onCloseActions!=null) onCloseActions.onClose();
                return false;
            }
            else return false;
        }

        // Because ismodified is set to true above, the save question is asked every time the
        // fields pass validation.
        if (ismodified) {
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Question);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            TheMensaje.setExtendedInfo("");
            // Answering yes saves and then runs the close callback; answering no runs the callback
            // without saving. Both choices leave the page through the callback.
            if (TheMensaje.Run()){
                boolean r = SaveSelection();
                if (r) {
                    if (onCloseActions!=null) onCloseActions.onClose();
                    return false;
                }
                else return false;
            }
            else {
                if (onCloseActions!=null) onCloseActions.onClose();
                return false;
            }

        }
        else {
            if (SaveSelection()){
                if (onCloseActions!=null) onCloseActions.onClose();
                return false;
            }
            else return false;

        }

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
    public void CreateFilterBar()
    {
    }

    @Override
    public void CreateDataConnection()
    {
    }

    @Override
    public void CreateActions()
    {
    }




    private static boolean isValidValue(String value) {
        if (!pBasics.isNotNullAndEmpty(value)) return false;
        if (!value.contains(",")) return false;
        return true;
    }

    private static Integer getLeftValue(String value) {
        Integer r=0;
        try {
            r= Integer.parseInt(value.substring(0, value.indexOf(",")));
        } catch (Exception e) {
            r=0;
        }
        return r;
    }

    private static Integer getRightValue(String value) {
        Integer r=0;
        try {
            r= Integer.parseInt(value.substring(value.indexOf(",") + 1));
        } catch (Exception e) {
            r=0;
        }
        return r;
    }


}
