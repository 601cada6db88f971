package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

import java.text.DecimalFormat;

public class aArticulos extends gsGenericData {

    /**
     * Implemented by the caller of the new-code dialog. ButtonId is 0 for OK and 1 for cancel.
     * newvalue holds the typed code on OK and "" on cancel. Parent is the dialog instance.
     */
    public interface OnNuevoCodigoButtonClickHandler {
        Boolean NuevoCodigo(Object Parent, int ButtonId, String newvalue);
    }

    /**
     * Dialog that asks for a new article code and name, plus switches that choose what to
     * duplicate and whether to open the new product. Its values are read through the getters
     * below.
     */
    public class aArticulos_NuevoCodigo extends  gsGenericData{

        gsEditor jADFamilias;

        public aArticulos_NuevoCodigo(Object theParent, Context theContext) {
            super(null);

            // The dialog is bound to tm_Familias, keyed by Codigo.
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

            // OK and cancel clicks reach TheCard_OnButtonClick through this listener.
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
            // The name is required before the dialog accepts input.
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setValueMandatory(true);
        }

        @Override
        public void ViewInitialized() {

            String valor = null;
            gsDataDomain GD;

            // Consulta del siguiente código
            gsEditor JAD = this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");

            // Get data....
            GD = gsDataDomainWrapper.InstanciaDomain("NEXT_ARTICULO");
            // A null result skips the cursor entirely and falls back to code "1".
            Object retorno = GD.GetAllValues();

            if( retorno != null){
                pCursor PC = (pCursor)retorno;
                // The cursor must be positioned on its first row before the next code is read from
                // it.
                PC.moveToFirst();

                // The "#" pattern prints no fraction digits, so a value of 42.0 shows as "42".
                DecimalFormat dFM = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols);
                // An empty cursor, like a null result, falls back to code "1".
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

            // Prefills the code editor, and the user may still overwrite it.
            JAD.SetCurrentValue(valor);

            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setValueMandatory(true);

            // valores por defecto de duplicar records
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
            // A missing key reads as true, so on first use every duplicate switch starts on ("A").
            // These keys must match the ones written in SaveCurrentStates.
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

        protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {

            // BTOK returns the handler's answer, or false when a check fails. BTCANCEL always
            // returns true. Any other editor returns false.
            public Boolean Listener(gsEditor editor) {

                Boolean retorno = false;
                gsEditor JAD;
                gsEditor JAD1;

                if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {

                    JAD = aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");
                    JAD1 = aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre");

                    // The code is checked before the name, so only the first missing field's
                    // message is shown.
                    if (pBasics.isNotNullAndEmpty((String) JAD.GetCurrentValue())) {

                        if (pBasics.isNotNullAndEmpty((String) JAD1.GetCurrentValue())) {

                            // ¿Texto válido?
                            try{

                                // A non-String value throws here, and any exception from the
                                // handler is also caught, so both show the "text not correct"
                                // alert and return false.
                                String newvalue = (String)JAD.GetCurrentValue();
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
                    // The handler's answer is ignored on cancel. It is still told, with ButtonId 1
                    // and an empty value.
                    OnNuevoCodigoButtonClick(1, "");

                } else {

                    // No hago nada
                    retorno = false;

                }

                return retorno;

            }

        };

        /**
         * Returns the code as currently shown in the editor, including any user edit.
         */
        public String getCodigo(){
            return (String)aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").GetCurrentValue();
        }

        public String getNombre(){
            return (String)aArticulos_NuevoCodigo.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
        }

        /**
         * True only when the switch holds exactly "A". "I" or null gives false. The same rule
         * applies to the other getDup methods.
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

        public OnNuevoCodigoButtonClickHandler onNuevoCodigoButtonClickHandler;
        public void setOnNuevoCodigoButtonClickHandler(OnNuevoCodigoButtonClickHandler listener) {
            onNuevoCodigoButtonClickHandler = listener;
        }

        protected boolean OnNuevoCodigoButtonClick(int ButtonId, String newvalue)
        {
            // With no handler registered, OK always yields false.
            return onNuevoCodigoButtonClickHandler != null ?
                    onNuevoCodigoButtonClickHandler.NuevoCodigo(this, ButtonId,newvalue) : false;
        }

        /**
         * Persists the current switch states so the next dialog opens with them. Switches not
         * equal to "A" are stored as false.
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

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            SE.apply();

        }

        /**
         * Public entry point for saving the switch states. Nothing here calls it automatically.
         */
        public void SaveToPrefs(){
            SaveCurrentStates();
        }

    }


}
