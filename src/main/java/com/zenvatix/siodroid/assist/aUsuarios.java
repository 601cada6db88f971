package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.database.cDBUsuarios;

/**
 * <p>
 * Gestion de Usuarios.
 */
public class aUsuarios extends gsGenericData {
    /**
     * Passes null to the base constructor and does all set-up here, including the page inflation,
     * help texts and layers. The activity menu and form are copied from the hosting activity.
     */
    public aUsuarios(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        // The context must be set before InstantiatePage, which uses it to get the LayoutInflater;
        // with a null context that call would fail.
        context = theContext;

        // "Codigo" is the key column of the main users query.
        Claves.add("Codigo");

        InstantiatePage((LinearLayout) theParent, R.string.Usuarios);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // The help caption and message come from string resources, and the named help section
        // comes from cHelpWrapper for the Users index.
        form.setHelpCaption(R.string.Ayuda___Gestion_de_Usuarios);
        form.setHelpMessage(R.string.HELPUSUARIOS);
        form.setSHelpCaption("Ayuda___Gestion_de_Usuarios");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Users));

        AddLayer(true, 800);
        AddLayer(false, -1, false);
        pEnum.pageLayout bkPageLayout = PageLayout;
        PageLayout = pEnum.pageLayout.Manual;

        ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        // ODAEL_MODULE is an instance field, so its initializer has already run after super() and
        // it is non-null here. Registering it sends Insert and Edit through this module's card
        // instead of the base behaviour.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Holds the view returned by the inflater so that Close can empty it later; it is set to null
     * once the page is closed.
     */
    private LinearLayout TMP;

    /**
     * Inflates the assistpage layout into root, sets the bold caption from the resource id, and
     * gives the card the same caption. Because a non-null root is passed, Android attaches the
     * layout to root and returns root itself, so TMP is the parent container and not the inflated
     * page.
     */
    public void InstantiatePage(LinearLayout root, int idcaption) {
        TMP = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.assistpage, root);
        // The page body is looked up inside the container that was just filled.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close() {
        // The base class closes first, then the container's children are removed. Since TMP is the
        // parent passed to InstantiatePage, this empties the whole parent. Setting TMP to null
        // makes a second Close skip the removal.
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
        }
        TMP = null;
    }

    /**
     * Edit card for a single ts_Users row, sized 620 by 580, with no toolbar, footer, filter bar,
     * actions or queries of its own. It works only on the data sources handed to it through
     * setDataSources before CreateLayout, so each "main" lookup here reaches the outer module's
     * users source. As an inner class, it can only be created through an aUsuarios instance, which
     * ODAEL_MODULE does.
     */
    public class aUsuarios_Card extends gsGenericData {
        public aUsuarios_Card(Object theParent, Context theContext) {
            super(null);
            // Table name for this card's rows; it matches the table of the outer "main" query.
            DataTable = "ts_Usuarios";
            Claves.add("Codigo");

            context = theContext;

            setWindowParent(theParent);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(580);
            this.setCardWidth(620);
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
            // Each editor is bound to a field of the shared "main" source and to a domain. Editors
            // on one visual row share the same second coordinate: Nombre at 140, Direccion at 200,
            // Poblacion and CPostal at 260, Provincia and Telefono at 320.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80,
                    100, 65, cCommon.getLanguageString(R.string.Codigo),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "Codigo"), "DM_CODIGO_20", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 220,
                    80, 130, 65, cCommon.getLanguageString(R.string.Estado),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "Estado"), "DM_ESTADO", 0);


            // The same test picks the access-type domain in the outer CreateFields and the users
            // query in CreateDataConnection. Keep all three in step, or the combo could offer
            // values the list filters out.
            if (gsRegionData.GetConfigBoolean("NO_TRAINING") || cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso", null, 190,
                        80, 160, 65, cCommon.getLanguageString(R.string.Tipo_de_Acceso),
                        GetDataSourceFindById("main").FieldCollectionFindByName(
                                "TipoAcceso"), "DM_TIPO_ACCESO_NO_TRAINING", 0);
            } else {
                EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso", null, 190,
                        80, 160, 65, cCommon.getLanguageString(R.string.Tipo_de_Acceso),
                        GetDataSourceFindById("main").FieldCollectionFindByName(
                                "TipoAcceso"), "DM_TIPO_ACCESO", 0);
            }

            EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 420, 80,
                    155, 150, cCommon.getLanguageString(R.string.Imagen),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "Imagen"), "DM_IMAGEN", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140,
                    350, 65, cCommon.getLanguageString(R.string.Nombre),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "Nombre"), "DM_NOMBRE_60", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion", null, 20, 200,
                    350, 65, cCommon.getLanguageString(R.string.Direccion),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "Direccion"), "DM_NOMBRE_60", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion", null, 20, 260,
                    300, 65, cCommon.getLanguageString(R.string.Poblacion),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "Poblacion"), "DM_NOMBRE_40", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CPostal", null, 340, 260,
                    160, 65, cCommon.getLanguageString(R.string.CPostal),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "CPostal"), "DM_POSTAL", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia", null, 20,
                    320, 300, 65, cCommon.getLanguageString(R.string.Provincia),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "Provincia"), "DM_NOMBRE_30", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono", null, 340,
                    320, 160, 65, cCommon.getLanguageString(R.string.Telefono),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "Telefono"), "DM_NOMBRE_20", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Password", null, 20, 380,
                    150, 65, cCommon.getLanguageString(R.string.Contrasenya),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "Password"), "DM_PASSWORD_100", 0);

            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Mano", null, 21,
                    380, 200, 65, cCommon.getLanguageString(R.string.UserMano),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "Mano"), "DM_MANO_USUARIO", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoTarjeta", null, 20,
                    440, 250, 65, cCommon.getLanguageString(R.string.Tarjeta_Usuario),
                    GetDataSourceFindById("main").FieldCollectionFindByName(
                            "CodigoTarjeta"), "DM_CODIGO_50", 0);

            // The SSOC editor exists only for the Belgian region. onBeforePost checks and pads the
            // SSOC value under the same region test.
            if (cCommon.IsRegionBelgica()) {
                EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_SSOC", null, 220,
                        440, 200, 65, cCommon.getLanguageString(R.string.SSOC),
                        GetDataSourceFindById("main").FieldCollectionFindByName(
                                "SSOC"), "DM_NOMBRE_20", 0);
            }

            // If a WAN device is configured, its received data is routed to
            // Device_OnAsyncDataReceived and asynchronous reading is started. BeforeClose stops it
            // again and releases the port.
            DeviceWAN = dDevices.LoadDeviceWAN();
            if (DeviceWAN != null) {
                DeviceWAN.setOnSerialReceiverListener(Device_OnAsyncDataReceived);
                DeviceWAN.InitAsync();
            }

            // New images for users are filed and looked up under the "usuarios" section and
            // category.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("usuarios");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setImageDefaultCategory("usuarios");
        }

        @Override
        protected void ManuallyCreateComponents() {
            // The listener is removed before it is added, so repeated calls leave it attached only
            // once. Any exception from removing a listener that is not attached is ignored.
            try {
                GetDataSourceFindById("main").removeOnBeforePost(
                        cUsuarios_Card_OnBeforePost);
            } catch (Exception ignored) {
            }

            GetDataSourceFindById("main").addOnBeforePost(
                    cUsuarios_Card_OnBeforePost);
        }

        @Override
        protected void ManuallyDestroyComponents() {
            // The data source is shared with the outer module, so the card's pre-post check is
            // detached here. Otherwise it would keep running on later posts made outside the card.
            try {
                GetDataSourceFindById("main").removeOnBeforePost(
                        cUsuarios_Card_OnBeforePost);
            } catch (Exception ignored) {
            }
        }

        /**
         * Set in CreateFields; it is null when no WAN device is configured. onBeforePost reads its
         * connection kind, and BeforeClose releases it.
         */
        gsDeviceWAN DeviceWAN;

        @Override
        public void BeforeClose() {
            // Tear-down runs in order: stop async reading, detach the listener so no late data
            // reaches a closed card, close the port, dispose of it, and drop the reference.
            if (DeviceWAN != null) {
                DeviceWAN.CloseAsync();
                DeviceWAN.setOnSerialReceiverListener(null);
                DeviceWAN.ClosePort();
                DeviceWAN.DisposePort();
                DeviceWAN = null;
            }
            // Removes the PRX callback that ViewInitialized added under the same configuration
            // test.
            if (cCommon.IsPRXDeviceConfigured())
                cCommon.RemovePRXDeviceCallback(PRXOnAsyncDataReceived);
        }

        @Override
        public void CreateActions() {
        }

        /**
         * Writes each string the WAN device reports into the card-code editor. View.post queues
         * the write on the UI thread, so the editor is only touched from there whatever thread
         * delivers the data.
         */
        gsBaseDevice.OnSerialReceiverListener Device_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(final String CADENA) {
                // The editor's widget is fetched only so there is a View to post the update to.
                gsAbstractEditText aET = (gsAbstractEditText) GetDataViewFindById("main")
                        .EditorCollectionFindByName("Ed_CodigoTarjeta")
                        .getComponentReference();
                gsEditText eT = (gsEditText) aET.getComponent();
                eT.post(new Runnable() {
                    @Override
                    public void run() {
                        GetDataViewFindById("main")
                                .EditorCollectionFindByName("Ed_CodigoTarjeta")
                                .SetCurrentValue(CADENA);
                    }
                });
            }
        };

        @Override
        protected void ViewInitialized() {
            // Registers the PRX reader callback only when a PRX device is configured; BeforeClose
            // removes it under the same test.
            if (cCommon.IsPRXDeviceConfigured())
                cCommon.AddPRXDeviceCallback(PRXOnAsyncDataReceived);
        }

        /**
         * Handles PRX reader input in one of two modes. A non-Dallas reader writes the string
         * straight into the card-code editor. A Dallas key compares the string with the reader's
         * empty sequence and with the editor's current value, and asks the user before it changes
         * anything.
         */
        cCommon.IPRXReceiver PRXOnAsyncDataReceived = new cCommon.IPRXReceiver() {
            @Override
            public void DataReceived(final String CADENA) {
                // Non-Dallas case: no confirmation, the value simply replaces the current card
                // code on the UI thread.
                if (!cCommon.IsPRXDallas()) {
                    gsAbstractEditText aET = (gsAbstractEditText) GetDataViewFindById("main")
                            .EditorCollectionFindByName("Ed_CodigoTarjeta")
                            .getComponentReference();
                    final gsEditText eT = (gsEditText) aET.getComponent();
                    eT.post(new Runnable() {
                        @Override
                        public void run() {
                            GetDataViewFindById("main")
                                    .EditorCollectionFindByName("Ed_CodigoTarjeta")
                                    .SetCurrentValue(CADENA);
                        }
                    });
                }

                // Dallas case, traced: empty sequence with a filled field asks whether to clear
                // the assignment; empty sequence with an empty field does nothing. A different key
                // asks whether to assign it; the same key as the current value does nothing.
                if (cCommon.IsPRXDallas()) {
                    final gsAbstractEditText aET = (gsAbstractEditText) GetDataViewFindById("main")
                            .EditorCollectionFindByName("Ed_CodigoTarjeta")
                            .getComponentReference();
                    final gsEditText eT = (gsEditText) aET.getComponent();
                    String CURVALUE = (String) GetDataViewFindById("main")
                            .EditorCollectionFindByName("Ed_CodigoTarjeta")
                            .GetCurrentValue();
                    // The empty sequence means no key is present on the reader. The alert is shown
                    // only when the user already has a code that would be cleared.
                    if (pBasics.isEquals(CADENA, cCommon.GetPRXEmptySequence())) {
                        if (pBasics.isNotNullAndEmpty(CURVALUE)) {
                            gsAbstractMessage TheMensaje = new gsAbstractMessage(
                                    context);
                            TheMensaje.setKind(pEnum.MensajeKind.Alert);
                            TheMensaje
                                    .setMessage(cCommon
                                            .getLanguageString(R.string.NO_LLAVE_DALLAS_BORRAR_ASIGNACION_USUARIO));
                            TheMensaje.setExtendedInfo("");
                            TheMensaje
                                    .setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
                                        @Override
                                        public void onResult(Object sender,
                                                             Boolean resultado) {
                                            // The field is cleared only on a positive answer, and
                                            // again through post so the editor is changed on the
                                            // UI thread.
                                            if (resultado) {
                                                eT.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GetDataViewFindById("main")
                                                                .EditorCollectionFindByName(
                                                                        "Ed_CodigoTarjeta")
                                                                .SetCurrentValue(
                                                                        "");
                                                    }
                                                });
                                            }
                                        }
                                    });
                            // The dialog is shown with RunNoModal; its answer arrives later
                            // through the OnDialogResult callback, not as a return value.
                            TheMensaje.RunNoModal();
                        }
                    } else if (!pBasics.isEquals(CURVALUE, CADENA)) {
                        gsAbstractMessage TheMensaje = new gsAbstractMessage(
                                context);
                        TheMensaje.setKind(pEnum.MensajeKind.Information);
                        TheMensaje
                                .setMessage(cCommon
                                        .getLanguageString(R.string.ASIGNAR_LLAVE_DALLAS_AL_USUARIO));
                        TheMensaje.setExtendedInfo("");
                        TheMensaje
                                .setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender,
                                                         Boolean resultado) {
                                        // Only a positive answer writes the key read by the reader
                                        // into the card-code editor.
                                        if (resultado) {
                                            eT.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GetDataViewFindById("main")
                                                            .EditorCollectionFindByName(
                                                                    "Ed_CodigoTarjeta")
                                                            .SetCurrentValue(
                                                                    CADENA);
                                                }
                                            });
                                        }
                                    }
                                });
                        TheMensaje.RunNoModal();
                    }
                }

            }
        };

        // /////////////////////////////////////////////////////////////////
        // Solemos alojar aqui los eventos de la tabla
        //
        public String WhereCondition;

        /**
         * Pre-post check for the user card. It returns false after showing an alert on each
         * rejected path, and true otherwise. It may also rewrite SSOC and CodigoTarjeta in
         * newValues before they are stored.
         */
        gsGenericDataSource.OnBeforePost cUsuarios_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {
            @Override
            public Boolean onBeforePost(pCursor sender,
                                        ContentValues newValues, ContentValues oldValues) {

                // With no new values there is nothing to check, so the post is refused.
                if (newValues == null)
                    return false;

                // Belgian SSOC rule: the value must be non-empty and at most 11 characters long.
                // Shorter values are padded on the right with "0" to exactly 11. Example: "12345"
                // becomes "12345000000".
                if (cCommon.IsRegionBelgica()) {
                    String SSS = newValues.getAsString("SSOC");
                    if (!pBasics.isNotNullAndEmpty(SSS)) {
                        gsAbstractMessage TheMensaje = new gsAbstractMessage(
                                context);
                        TheMensaje.setKind(pEnum.MensajeKind.Alert);
                        TheMensaje
                                .setMessage(cCommon
                                        .getLanguageString(R.string.EL_VALOR_DE_SSOC_NO_PUEDE_ESTAR_VACIO));
                        TheMensaje.setExtendedInfo("");
                        TheMensaje.Run();
                        return false;
                    }
                    // The empty case has already returned, so SSS is non-null here and length() is
                    // safe.
                    if (SSS.length() > 11) {
                        gsAbstractMessage TheMensaje = new gsAbstractMessage(
                                context);
                        TheMensaje.setKind(pEnum.MensajeKind.Alert);
                        TheMensaje
                                .setMessage(cCommon
                                        .getLanguageString(R.string.EL_VALOR_DE_SSOC_NO_PUEDE_MAS_DE_11));
                        TheMensaje.setExtendedInfo("");
                        TheMensaje.Run();
                        return false;
                    }
                    // Pads until the length reaches 11; for an 11-character value the loop does
                    // not run.
                    while (SSS.length() < 11) {
                        SSS = SSS + "0";
                    }
                    newValues.put("SSOC", SSS);
                }

                // An empty or missing card code needs no uniqueness check, so the post is accepted
                // at once.
                if (!pBasics.isNotNullAndEmpty(newValues.getAsString("CodigoTarjeta")))
                    return true;

                // Si es keyboard filtramos
                if (DeviceWAN != null
                        && DeviceWAN.getConnectionKind() == pEnum.DeviceConnectionKindEnum.Keyboard) {
                    // A keyboard-type device can surround the code with "%" and "?". Both
                    // characters are removed everywhere in the string, for example "%1234?"
                    // becomes "1234", and the result is written back to the values and to the
                    // editor.
                    String CC = newValues.getAsString("CodigoTarjeta")
                            .replace("%", "").replace("?", "");
                    newValues.put("CodigoTarjeta", CC);
                    ((gsAbstractEditText) GetDataViewFindById("main")
                            .EditorCollectionFindByName("Ed_CodigoTarjeta")
                            .getComponentReference()).SetValue(CC);
                }

                // Las comillas simples se duplican para no romper el literal SQL
                gsGenericDataSource ArtBar = new gsGenericDataSource(null);
                ArtBar.setConnectionId("main");
                // Counts other users, those with a different Codigo, who already hold the same
                // card code. For a card O'Hara the literal becomes 'O''Hara'. String.valueOf turns
                // a null Codigo into the text "null".
                ArtBar.setQuery("SELECT count (*) from ts_Usuarios where CodigoTarjeta = '"
                        + newValues.getAsString("CodigoTarjeta").replace("'", "''")
                        + "' and Codigo <> '"
                        + String.valueOf(newValues
                        .getAsString("Codigo")).replace("'", "''")
                        + "'");
                // The temporary source is opened only to read the count. It is closed and
                // destroyed on both the no-row path and the normal path before returning.
                ArtBar.ActivateDataConnection(false);
                int CB = 0;
                // A COUNT query normally returns one row; if the cursor has none, the post is
                // accepted.
                if (ArtBar.GetCursor().getCursor().getCount() > 0) {
                    ArtBar.GetCursor().moveToFirst();
                    CB = ArtBar.GetCursor().getCursor().getInt(0);
                } else {
                    ArtBar.CloseDataConnection();
                    ArtBar.Destroy();
                    return true;
                }
                ArtBar.CloseDataConnection();
                ArtBar.Destroy();
                // A count of 0 means no other user holds this card; any higher count shows the
                // alert below and refuses the post.
                if (CB == 0)
                    return true;

                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje
                        .setMessage(cCommon
                                .getLanguageString(R.string.La_tarjeta_ya_se_ha_asignado_a_otro_empleado_));
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();
                return false;
            }
        };
    }

    /**
     * Opens the user card for Insert and Edit. Both cases differ only in caption and card kind,
     * share this module's data sources, and build the "main" layout. Each returns true; any other
     * action returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Insert: {
                    aUsuarios_Card cI_I = new aUsuarios_Card(getWindowParent(),
                            context);
                    cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Usuario));
                    cI_I.setCardKind(pEnum.CardKind.Insert);

                    cI_I.setCardParent(getWindowParent());
                    // The data sources must be handed over before CreateLayout, because the card
                    // creates none of its own and its editors look up "main".
                    cI_I.setDataSources(getDataSources());
                    cI_I.CreateLayout("main");

                    return true;
                }

                case Edit: {
                    aUsuarios_Card cI_E = new aUsuarios_Card(getWindowParent(),
                            context);
                    cI_E.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Usuario_existente));
                    cI_E.setCardKind(pEnum.CardKind.Edit);

                    cI_E.setCardParent(getWindowParent());
                    cI_E.setDataSources(getDataSources());
                    cI_E.CreateLayout("main");

                    return true;
                }
            }

            return false;
        }
    };

    /**
     * Before a user row is deleted, cQuestions.CanDeleteUsuario decides with the user's Codigo and
     * fills a message holder when it refuses. A refusal shows that message and returns false.
     * Otherwise the user's rows in ts_PermisosUsuario are deleted with a parameterised where
     * clause. The permissions cursor is refreshed so the grid no longer shows them, and true lets
     * the delete continue.
     */
    gsGenericDataSource.OnBeforeDelete cValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
        @Override
        public Boolean onBeforeDelete(pCursor sender, ContentValues CV) {
            cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);
            Boolean puedo = cQuestions.CanDeleteUsuario(
                    CV.getAsString("Codigo"), null, mensaje);
            if (!puedo) {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje.setMessage(mensaje.value);
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();
                return false;
            } else {
                gsGenericDataSource DGT = new gsGenericDataSource(null);
                DGT.setConnectionId("main");
                DGT.ActivateDataConnection(false);
                DGT.Delete("ts_PermisosUsuario", "Codigo_Usuario=?",
                        new String[]{CV.getAsString("Codigo")});
                DGT.CloseDataConnection();
                DGT.Destroy();

                GetDataSourceFindById("permisosusuario").RefreshCursor();

                return true;
            }
        }
    };

    @Override
    public void CreateActions() {
        // Besides the default actions, two ChangeView actions switch between views: ButtonGrid,
        // added to "main", targets "grid", and ButtonGridView, added to "grid", targets "main".
        // CreateFields binds them by these names to the two view buttons.
        CreateDefaultActions("main", "main");
        ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView,
                "grid");
        ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView,
                "main");
    }

    @Override
    public void CreateToolBar() {
        // Both views get a default toolbar driven by the "main" source and actions, so editing
        // works the same in either view.
        CreateDefaultToolBar("main", "main", "main", 0);
        CreateDefaultToolBar("grid", "main", "main", 0);
    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateFields() {
        // Codigo is tied to the NEXT_USUARIO domain. Mano, Estado and TipoAcceso are each given a
        // trailing string argument: "R", "A" and "N".
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_USUARIO");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("main", "Direccion", "DM_NOMBRE_60", false, false);
        FieldAdd("main", "Poblacion", "DM_NOMBRE_60", false, false);
        FieldAdd("main", "CPostal", "DM_NOMBRE_5", false, false);
        FieldAdd("main", "Provincia", "DM_NOMBRE_30", false, false);
        FieldAdd("main", "Telefono", "DM_NOMBRE_20", false, false);
        FieldAdd("main", "Password", "DM_PASSWORD_100", false, false);
        FieldAdd("main", "Mano", "DM_MANO_USUARIO", true, false, "R");
        FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
        // Con NO_TRAINING o motor fiscal de Bélgica se usa el dominio de tipo de acceso sin entrenamiento.
        if (gsRegionData.GetConfigBoolean("NO_TRAINING") || cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            // Under this condition the users query also drops rows with TipoAcceso 'T', so the
            // list and this domain stay consistent.
            FieldAdd("main", "TipoAcceso", "DM_TIPO_ACCESO_NO_TRAINING", true, false, "N");
        } else {
            FieldAdd("main", "TipoAcceso", "DM_TIPO_ACCESO", true, false, "N");
        }
        FieldAdd("main", "Imagen", "DM_IMAGEN", false, false);
        FieldAdd("main", "CodigoTarjeta", "DM_CODIGO_50", false, false, false);

        if (cCommon.IsRegionBelgica()) {
            // SSOC is added only for Belgium, matching the card editor and the pre-post
            // validation.
            FieldAdd("main", "SSOC", "DM_NOMBRE_20", true, false, false);
        }

        // /////////////////////////////////////////////////////////////
        // Buttons View
        // /////////////////////////////////////////////////////////////
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90,
                150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla),
                GetDataSourceFindById("main"), false, "", 0);

        // Button view of users: each button shows Nombre as text and Imagen as picture, uses
        // Codigo as its code, and takes its selected state from Estado. It is laid out 5 columns
        // by 4 rows with 100 by 100 items, and cells may grow or shrink.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Usuarios", null, 50,
                130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Usuarios),
                GetDataSourceFindById("main"), true, "", 0);

        // Editor GridView
        gsEditor jAD = GetDataViewFindById("main").EditorCollectionFindByName(
                "Grv_Usuarios");
        jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jAD.setGridItemsType("Button");
        jAD.setGridCellsCanDecreaseSize(true);
        jAD.setGridCellsCanIncreaseSize(true);
        jAD.setGridCols(5);
        jAD.setGridColsLow(2);
        jAD.setGridRows(4);
        jAD.setGridItemsWidth(100);
        jAD.setGridItemsHeight(100);
        jAD.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jAD.setFieldCodigo(GetDataSourceFindById("main")
                .FieldCollectionFindByName("Codigo"));
        jAD.setFieldImage(GetDataSourceFindById("main")
                .FieldCollectionFindByName("Imagen"));
        jAD.setFieldOrder(null);
        jAD.setFieldSelected(GetDataSourceFindById("main")
                .FieldCollectionFindByName("Estado"));
        jAD.setFieldTexto(GetDataSourceFindById("main")
                .FieldCollectionFindByName("Nombre"));


        // /////////////////////////////////////////////////////////////
        // Detail
        // /////////////////////////////////////////////////////////////

        FieldAdd("permisosusuario", "Codigo_Usuario", "DM_CODIGO_20", true,
                false);
        FieldAdd("permisosusuario", "Codigo_Permiso", "DM_CODIGO_20", true,
                false);
        FieldAdd("permisosusuario", "Estado", "DM_ESTADO", true, false, "A");
        // This unbound field gets its value through the DM_PERMISOS domain from Codigo_Permiso;
        // the permission grids use it as their text.
        FieldAdd("permisosusuario", "Unbound_Nombre_Permiso", "DM_PERMISOS",
                false, false, true, "Codigo_Permiso");

        // Permission grid of the main view, fed by "permisosusuario", which the subscriptor limits
        // to the current user. It has one column of 8 rows of 220 by 46 items. Values can be
        // changed, texts are translated, and Estado marks each permission as selected.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_PermisosUsuario",
                null, 700, 130, -1, -1,
                cCommon.getLanguageString(R.string.Permisos_del_Usuario),
                GetDataSourceFindById("permisosusuario"), true, "", 1);

        // Editor GridView
        gsEditor jADPermisos = GetDataViewFindById("main")
                .EditorCollectionFindByName("Grv_PermisosUsuario");
        jADPermisos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jADPermisos.setGridViewKind(pEnum.GridViewKind.Permission_BBDD);
        jADPermisos.setGridItemsType("Permission");
        jADPermisos.setGridCellsCanDecreaseSize(false);
        jADPermisos.setGridCellsCanIncreaseSize(false);
        jADPermisos.setGridCols(1);
        jADPermisos.setGridRows(8);
        jADPermisos.setGridItemsWidth(220);
        jADPermisos.setGridItemsHeight(46);
        jADPermisos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jADPermisos.setFieldCodigo(GetDataSourceFindById("permisosusuario")
                .FieldCollectionFindByName("Codigo_Permiso"));
        jADPermisos.setFieldImage(null);
        jADPermisos.setFieldOrder(null);
        jADPermisos.setFieldSelected(GetDataSourceFindById("permisosusuario")
                .FieldCollectionFindByName("Estado"));
        jADPermisos.setFieldTexto(GetDataSourceFindById("permisosusuario")
                .FieldCollectionFindByName("Unbound_Nombre_Permiso"));
        jADPermisos.setGridCanChangeValues(true);
        jADPermisos.setMustBeTranslated(true);
        jADPermisos.setGridShowScrollbarsAllways(true);

        // /////////////////////////////////////////////////////////////
        // ASSING BUTTONS
        // /////////////////////////////////////////////////////////////
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid")
                .setActionOnClick(
                        GetDataActionFindById("main").ActionCollectionFindByName(
                                "ButtonGrid"));

        // /////////////////////////////////////////////////////////////
        // Grid View
        // /////////////////////////////////////////////////////////////
        EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50,
                90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones),
                GetDataSourceFindById("main"), false, "", 0);

        // Table view of the same users source, with Codigo, Nombre and Estado columns whose
        // editors are parented to Gr_Usuarios.
        EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Usuarios", null, 50, 130, -1,
                -1, cCommon.getLanguageString(R.string.Lista_de_Usuarios),
                GetDataSourceFindById("main"), true, "", 0);

        // COLUMNAS DEL GRID
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById(
                "grid").EditorCollectionFindByName("Gr_Usuarios"), 50, 170, 70,
                cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main")
                .FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);

        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById(
                "grid").EditorCollectionFindByName("Gr_Usuarios"), 50, 210, 325,
                cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main")
                .FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById(
                "grid").EditorCollectionFindByName("Gr_Usuarios"), 50, 210, 100,
                cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main")
                .FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

        // The grid view repeats the permission grid with the same source and settings, except that
        // always-visible scrollbars are not set.
        EditorAdd("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_PermisosUsuario",
                null, 700, 130, -1, -1,
                cCommon.getLanguageString(R.string.Permisos_del_Usuario),
                GetDataSourceFindById("permisosusuario"), true, "", 1);

        // Editor GridView
        gsEditor jADPermisos1 = GetDataViewFindById("grid")
                .EditorCollectionFindByName("Grv_PermisosUsuario");
        jADPermisos1.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jADPermisos1.setGridViewKind(pEnum.GridViewKind.Permission_BBDD);
        jADPermisos1.setGridItemsType("Permission");
        jADPermisos1.setGridCellsCanDecreaseSize(false);
        jADPermisos1.setGridCellsCanIncreaseSize(false);
        jADPermisos1.setGridCols(1);
        jADPermisos1.setGridRows(8);
        jADPermisos1.setGridItemsWidth(220);
        jADPermisos1.setGridItemsHeight(46);
        jADPermisos1.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jADPermisos1.setFieldCodigo(GetDataSourceFindById("permisosusuario")
                .FieldCollectionFindByName("Codigo_Permiso"));
        jADPermisos1.setFieldImage(null);
        jADPermisos1.setFieldOrder(null);
        jADPermisos1.setFieldSelected(GetDataSourceFindById("permisosusuario")
                .FieldCollectionFindByName("Estado"));
        jADPermisos1.setFieldTexto(GetDataSourceFindById("permisosusuario")
                .FieldCollectionFindByName("Unbound_Nombre_Permiso"));
        jADPermisos1.setGridCanChangeValues(true);
        jADPermisos1.setMustBeTranslated(true);

        // Binds the grid view's button to ButtonGridView, which switches back to the main view.
        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView")
                .setActionOnClick(
                        GetDataActionFindById("grid").ActionCollectionFindByName(
                                "ButtonGridView"));
    }

    @Override
    public void CreateDataConnection() {
        // "permisos" reads every permission and is the template used when a new user's rows are
        // created. The users query always hides ADMIN and KIOSK and sorts by Nombre.
        QueryAdd("permisos", "SELECT * FROM ts_Permisos", "main");
        if (gsRegionData.GetConfigBoolean("NO_TRAINING") || cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            QueryAdd(
                    "main",
                    "SELECT * FROM ts_Usuarios where (Codigo <> 'ADMIN' and Codigo <> 'KIOSK') and TipoAcceso <> 'T' order by Nombre",
                    "main");
        } else {
            QueryAdd(
                    "main",
                    "SELECT * FROM ts_Usuarios where (Codigo <> 'ADMIN' and Codigo <> 'KIOSK') order by Nombre",
                    "main");
        }


        // Reads every permission row; the subscriptor below narrows what the grids show to the
        // current user.
        QueryAdd("permisosusuario", "SELECT * FROM ts_PermisosUsuario", "main",
                true);

        // Los permisos se enlazan al usuario seleccionado por su Codigo
        gsSubscriptor scriptor = new gsSubscriptor();
        scriptor.setSubscriptorName("name");
        scriptor.setSubscriptorDestination(GetDataSourceFindById("permisosusuario"));

        // The field map copies main.Codigo into permisosusuario.Codigo_Usuario, so moving to
        // another user changes the permission rows in view.
        gsSubscriptorSource ssource = scriptor.AddSource("usuario",
                GetDataSourceFindById("main"));
        ssource.AddFieldMap("Codigo", "Codigo_Usuario");
        ssource.AttachBinding();

        // Both listeners are attached to the users source that the card also uses, so inserts and
        // deletes made through the card run them as well.
        GetDataSourceFindById("main").addOnAfterInsert(cValores_OnAfterInsert);
        GetDataSourceFindById("main").addOnBeforeDelete(cValores_OnBeforeDelete);
    }

    /**
     * After a user is inserted, any existing permission rows with that Codigo are deleted first,
     * so a reused code does not end up with duplicates. Then one row with Estado "A" is added for
     * each row of "permisos". Example: three permissions give the new user three active rows. An
     * empty "permisos" cursor adds none.
     */
    gsGenericDataSource.OnAfterInsert cValores_OnAfterInsert = new gsGenericDataSource.OnAfterInsert() {
        @Override
        public void onAfterInsert(pCursor sender, ContentValues values) {
            gsGenericDataSource DGT = new gsGenericDataSource(null);
            DGT.setConnectionId("main");
            DGT.ActivateDataConnection(false);
            DGT.Delete("ts_PermisosUsuario", "Codigo_Usuario=?",
                    new String[]{values.getAsString("Codigo")});
            DGT.CloseDataConnection();
            DGT.Destroy();

            GetDataSourceFindById("permisosusuario").RefreshCursor();

            gsGenericDataSource DGT1 = GetDataSourceFindById("permisosusuario");
            gsGenericDataSource PERMISOS = GetDataSourceFindById("permisos");
            // The loop walks the shared "permisos" cursor from its first row and leaves it past
            // the last row. Any other reader of that cursor must reposition it first.
            PERMISOS.GetCursor().getCursor().moveToFirst();
            while (!PERMISOS.GetCursor().getCursor().isAfterLast()) {
                ContentValues CV = new ContentValues();
                CV.put("Codigo_Usuario", values.getAsString("Codigo"));
                CV.put("Codigo_Permiso", PERMISOS.GetCursor().getCursor()
                        .getString(PERMISOS.GetCursor().getCursor().getColumnIndex("Codigo")));
                CV.put("Estado", "A");
                DGT1.Insert("ts_PermisosUsuario", CV);
                PERMISOS.GetCursor().getCursor().moveToNext();
            }

            // Refreshes the detail cursor so the grids show the rows just inserted.
            DGT1.RefreshCursor();
        }
    };

    @Override
    public Boolean CanClose() {
        if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market) {
            if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje
                        .setMessage(cCommon
                                .getLanguageString(R.string.Debe_crear_como_minimo_un_usuario_));
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();
                return false;
            }
        }
        cDBUsuarios.ClearPermissions();
        return true;
    }
}
