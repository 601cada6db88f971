/*
 * Builds a one-page Android form that edits six fiscal settings stored in the "CLNT" configuration
 * section under FSC_TAX_HONDURAS_* keys. The constructor inflates the page into the given parent
 * and links it to the activity's help text and menu. CreateFields then adds the editors, and
 * ViewInitialized fills them from the stored settings. When the page is left, CanClose checks the
 * required fields and asks the user whether to save or discard. SaveSelection writes the values
 * back when the user chooses to save, and the outcome is reported through the OnCloseActions
 * callback set with setOnCloseActions.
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

public class aParametrosFiscalizationHONDURAS extends gsGenericData {

    /**
     * Stores the callback that CanClose calls once the values have been saved or discarded; it may
     * stay null, because every call site checks for null first.
     */
    public void setOnCloseActions(OnCloseActions closeactions){
        this.onCloseActions = closeactions;
    }

    protected gsAbstractEditGridView eGV;
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones=new ArrayList<pButtonSimple>();

    /**
     * theParent must be a LinearLayout, since it is cast to one and the page is inflated straight
     * into it.
     */
    public aParametrosFiscalizationHONDURAS(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        // Assigned before InstantiatePage runs, because InstantiatePage gets its LayoutInflater
        // from context.
        context = theContext;

        Claves.add("Codigo");

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        InstantiatePage((LinearLayout) theParent, R.string.Configuracion_Fiscalizacion_Honduras);
        form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_Honduras);
        form.setHelpMessage(R.string.HELPFISCALIZACIONHONDURAS);

        PageLayout = pEnum.pageLayout.Single;

        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        // ODAEL_MODULE is already set at this point: field initialisers run after super(null) and
        // before the rest of the constructor body.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Handles data actions for this page by returning true for every Custom action, whatever its
     * code, and false for any other kind.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            Boolean result = false;

            switch (action.getAction()){

                case Custom:

                    if (pBasics.isEquals(action.getCodigo(), "testButton")){

                    }

                    result = true;

                    break;

                default:
                    break;

            }

            return result;

        }

    };

    /**
     * With a non-null root, LayoutInflater.inflate attaches the assistpage layout to root and
     * returns root itself, so TMP holds the parent LinearLayout passed to the constructor, not a
     * new view.
     */
    private LinearLayout TMP;

    public void InstantiatePage(LinearLayout root, int idcaption){
        TMP =(LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.assistpage, root);
        // viewRoot is the body container inside the inflated page, and the caption text is shown
        // both in the page's caption TextView (in bold) and as the card caption.
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    private OnCloseActions onCloseActions;

    @Override
    public void Close() {
        // The base Close runs first. Then every child of TMP, which is the parent layout, is
        // removed, and the reference is dropped so that a second Close skips this block.
        super.Close();

        if (TMP!=null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

    }

    @Override
    public void ViewInitialized() {
        this.LoadSelection();
    }


    @Override
    public void CreateFields() {
        // All editors sit on one tab page, Ed_Tab1, inside Ed_TabComponent; each later editor
        // finds its container by that name, so the component and the page must be added first.
        EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_Sucursal", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 10, 400, 120, cCommon.getLanguageString("HONDURAS_DIRECCION_SUCURSAL"), null, "DM_MEMO", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cai", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 350, 60, cCommon.getLanguageString("HONDURAS_NUMERO_CAI"), null, "DM_NOMBRE_50", 0);
        // Caps typed input at 37 characters for the CAI field; the prefix field below is capped at
        // 10.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").setTextMaxLength(37);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PrefijoFra", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190, 350, 60, cCommon.getLanguageString("HONDURAS_PREFIJO_FRA"), null, "DM_NOMBRE_50", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").setTextMaxLength(10);
        // Ed_FecMax holds a Calendar as its value, which LoadSelection, SaveSelection and CanClose
        // all rely on when they set or cast it.
        EditorAdd("main", pEnum.EditorKindEnum.ComboDate, "Ed_FecMax", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 190, 350, 60, cCommon.getLanguageString("HONDURAS_FEC_MAX"), null, "DM_NOMBRE_50", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PriFra", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 290, 350, 60, cCommon.getLanguageString("HONDURAS_PRI_FRA"), null, "DM_NUMERIC_0DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_UltFra", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 290, 350, 60, cCommon.getLanguageString("HONDURAS_ULT_FRA"), null, "DM_NUMERIC_0DEC", 0);

     }

    /**
     * Copies each stored setting into its editor. The five text values go in exactly as stored,
     * and only the deadline is converted, from its stored text to a Calendar.
     */
    private void LoadSelection(){

        String VALOR = "";

        VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_SUCURSAL");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Sucursal").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_CAI");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PREFIJO");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").SetCurrentValue(VALOR);

        String s = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");

        // If parsing the stored deadline text throws, the editor shows today's date instead of
        // leaving the date empty.
        try {

            Calendar C = pBasics.DateToCalendar(pBasics.getDateFromField(s));
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue(C);

        } catch (Exception e) {
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue(pBasics.DateToCalendar(new Date()));
        }


    }

    /**
     * Casts each text editor's current value to String and writes it to its CLNT key, then stores
     * the deadline as text. No checks are made here, since CanClose validates before offering to
     * save, and every path returns true.
     */
    private Boolean SaveSelection(){

        Object VALORO = null;
        String VALOR = "";
        String V = "";

        VALORO = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Sucursal").GetCurrentValue();
        VALOR = (String) VALORO;
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_SUCURSAL", VALOR);

        VALORO = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").GetCurrentValue();
        VALOR = (String) VALORO;
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_CAI", VALOR);

        VALORO = GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").GetCurrentValue();
        VALOR = (String) VALORO;
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_PREFIJO", VALOR);

        VALORO = GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").GetCurrentValue();
        VALOR = (String) VALORO;
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA", VALOR);

        VALORO = GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").GetCurrentValue();
        VALOR = (String) VALORO;
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA", VALOR);

        Calendar VALORC = (Calendar)GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").GetCurrentValue();

        // If the picked date cannot be converted, today's date is stored in its place, so
        // FSC_TAX_HONDURAS_FECMAX is written on both paths.
        try {

            V = pBasics.getFieldFromDate(pBasics.CalendarToDate(VALORC));

            gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX", V);

        } catch (Exception e){
            V = pBasics.getFieldFromDate(new Date());

            gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX", V);
        }

        return true;

    }

    @Override
    public Boolean CanClose() {
        boolean canclose = true;
        boolean ismodified = true;
        String V="";
        Boolean b=false;

        String VALOR = "";
        String VALOR1 = "";
        String VALOR2 = "";
        String VALOR3 = "";
        Calendar VALORC = null;


        VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").GetCurrentValue();
        if (!pBasics.isNotNullAndEmpty(VALOR))
            canclose = false;

        VALOR1 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").GetCurrentValue();
        if (!pBasics.isNotNullAndEmpty(VALOR1))
            canclose = false;

        VALOR2 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").GetCurrentValue();
        if (!pBasics.isNotNullAndEmpty(VALOR2))
            canclose = false;

        VALOR3 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").GetCurrentValue();
        if (!pBasics.isNotNullAndEmpty(VALOR3))
            canclose = false;

        VALORC = (Calendar)GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").GetCurrentValue();

        try {

            // The converted text V is not used afterwards; this call only tests that the picked
            // date is usable, and an exception marks the form incomplete.
            V = pBasics.getFieldFromDate(pBasics.CalendarToDate(VALORC));

        } catch (Exception e){
            canclose = false;
        }

        // When a check fails, the user is asked whether to discard the changes. Yes calls
        // onCloseActions without saving; no does nothing more, so the edited values stay in the
        // editors.
        if (!canclose) {

            gsAbstractMessage TheMensaje = new gsAbstractMessage(this.context);
            TheMensaje.setKind(pEnum.MensajeKind.Question);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            TheMensaje.setExtendedInfo("");
            if (TheMensaje.Run()) {

                if (onCloseActions!=null) onCloseActions.onClose();
                return false;

            } else {
                return false;
            }

        }
        else

            if (ismodified) {

                // When every check passes, the user is asked whether to save. Yes saves and then
                // calls onCloseActions, and no calls onCloseActions without saving, so the stored
                // settings change only on yes.
                gsAbstractMessage TheMensaje = new gsAbstractMessage(this.context);
                TheMensaje.setKind(pEnum.MensajeKind.Question);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                TheMensaje.setExtendedInfo("");
                if (TheMensaje.Run()) {

                    if(SaveSelection()){

                        if (onCloseActions!=null) onCloseActions.onClose();
                        return false;

                    }else{

                        return false;

                    }

                } else {

                    if (onCloseActions!=null) onCloseActions.onClose();

                    return false;

                }

            } else {

                b = SaveSelection();

                if (b) {

                    if (onCloseActions!=null) onCloseActions.onClose();
                    return false;

                }
                else
                    return false;

            }
    }

    /**
     * These base-class hooks have empty bodies, so this page adds no actions, data connection,
     * filter bar, toolbar or footer of its own.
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


    private static boolean isValidValue(String value) {
        return (pBasics.isNotNullAndEmpty(value) && value.contains(","));
    }

    private static Integer getLeftValue(String value) {
        Integer integer = 0;
        try {
            integer = Integer.parseInt(value.substring(0, value.indexOf(",")));
        } catch (Exception e) {

        }
        return integer;
    }

    private static Integer getRightValue(String value) {
        Integer integer = 0;
        try {
            integer = Integer.parseInt(value.substring(value.indexOf(",") + 1));
        } catch (Exception e) {

        }
        return integer;
    }


    /**
     * Supplied by the page's owner through setOnCloseActions; onClose is called by CanClose once
     * the user has chosen to save or to discard.
     */
    public interface OnCloseActions{
        public void onClose();
    }

}
