/*
 * Builds a one-page Android form that edits three fiscal settings stored in the "CAJA"
 * configuration section under FSC_TAX_PERU_* keys. The constructor inflates the page into the
 * given parent and links it to the activity's help text and menu. CreateFields adds two text
 * editors and one money editor, and ViewInitialized fills them from the stored settings. On
 * leaving, CanClose asks whether to save, runs SaveSelection on yes, and in both cases reports
 * through the OnCloseActions callback.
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

import java.math.BigDecimal;
import java.util.ArrayList;

public class aParametrosFiscalizationPERU extends gsGenericData {

    /**
     * Stores the callback that CanClose calls after saving or discarding; a null callback is
     * allowed, because every call site checks for it.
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
    public aParametrosFiscalizationPERU(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        // Set first, because InstantiatePage gets its LayoutInflater from context.
        context = theContext;

        Claves.add("Codigo");

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        InstantiatePage((LinearLayout) theParent, R.string.Configuracion_Fiscalizacion_Peru);
        form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_Peru);
        form.setHelpMessage(R.string.HELPFISCALIZACIONPERU);

        PageLayout = pEnum.pageLayout.Single;

        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        // ODAEL_MODULE is already initialised here, because field initialisers run after
        // super(null) and before the rest of the constructor body.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Returns true for every Custom action, whatever its code, and false for any other action
     * kind.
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
     * LayoutInflater.inflate with a non-null root attaches the page to root and returns root, so
     * TMP refers to the parent layout passed to the constructor.
     */
    private LinearLayout TMP;

    public void InstantiatePage(LinearLayout root, int idcaption){
        TMP =(LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.assistpage, root);
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The same caption text appears both in the page's bold caption TextView and as the card
        // caption.
        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    private OnCloseActions onCloseActions;

    @Override
    public void Close() {
        // After the base Close, every child of the parent layout is removed and TMP is cleared, so
        // a repeated Close skips this block.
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
        // The tab component and tab page must be added first, because each editor finds its
        // container by the name Ed_Tab1.
        EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Autori", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 350, 60, cCommon.getLanguageString("PERU_PARAM_1"), null, "DM_NOMBRE_50", 0);
        // Caps typed input at 25 characters, and Ed_Regno below has the same limit.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Autori").setTextMaxLength(25);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Regno", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190, 350, 60, cCommon.getLanguageString("PERU_PARAM_2"), null, "DM_NOMBRE_50", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Regno").setTextMaxLength(25);
        // Ed_ImpCli uses DM_MONEY, but SaveSelection still reads its value as a String and
        // normalises it before storing it.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCli", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 290, 350, 60, cCommon.getLanguageString("PERU_PARAM_3"), null, "DM_MONEY", 0);

     }

    /**
     * Shows each stored CAJA setting in its editor exactly as stored, with no conversion; a money
     * value saved as "12.0" is shown as "12.0".
     */
    private void LoadSelection(){

        String VALOR = "";

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_AUTORI");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Autori").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_REGNO");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Regno").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_IMPCLI");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCli").SetCurrentValue(VALOR);

    }

    /**
     * Writes the three editors back to their CAJA keys, casting each current value to String. Only
     * the money value is reformatted, and every path returns true.
     */
    private Boolean SaveSelection(){

        Object VALORO = null;
        String VALOR = "";

        VALORO = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Autori").GetCurrentValue();
        VALOR = (String) VALORO;
        gsConfigData.SetConfig("CAJA", "FSC_TAX_PERU_AUTORI", VALOR);

        VALORO = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Regno").GetCurrentValue();
        VALOR = (String) VALORO;
        gsConfigData.SetConfig("CAJA", "FSC_TAX_PERU_REGNO", VALOR);

        VALORO = GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCli").GetCurrentValue();
        VALOR = (String) VALORO;
        // Normalises the amount as an exact decimal, so "12" is stored as "12.0" and "3.50" as "3.5".
        // If the text does not parse, or is null, the exception is swallowed and the value is
        // stored as entered.
        try {
            BigDecimal F1 = new BigDecimal(VALOR.trim()).stripTrailingZeros();
            // stripTrailingZeros can leave a negative scale: "100" becomes 1E+2 with scale -2.
            // setScale(1) turns that into 100.0, so toPlainString stores "100.0" rather than
            // "1E+2".
            if (F1.scale() < 1) F1 = F1.setScale(1);
            VALOR = F1.toPlainString();
        } catch (Exception e) {
        }
        gsConfigData.SetConfig("CAJA", "FSC_TAX_PERU_IMPCLI", VALOR);

        return true;

    }

    @Override
    public Boolean CanClose() {
        boolean canclose = true;
        boolean ismodified = true;
        Boolean b=false;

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

                // Asks whether to save the changes. Yes runs SaveSelection and then calls
                // onCloseActions, and no calls onCloseActions without saving. The method returns
                // false either way, so leaving is signalled only through the callback.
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
     * Supplied through setOnCloseActions; CanClose calls onClose after the user has chosen to save
     * or to discard.
     */
    public interface OnCloseActions{
        public void onClose();
    }

}
