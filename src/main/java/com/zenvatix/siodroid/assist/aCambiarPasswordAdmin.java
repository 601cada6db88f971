/*
 * Builds a page that changes the stored password of the ADMIN row in ts_Usuarios. The constructor
 * inflates the page shell into the parent layout, sets the caption and help texts on the hosting
 * activity, and adds a layer. CreateFields then places a label, three password editors and a
 * button on the "main" data view, and the button's click handler validates the input, checks the
 * current password and writes the new one. The static flag cMain.USUARIO_FORCEDADMIN drives two
 * places: the click handler skips the current-password requirement, and ViewInitialized disables
 * that editor.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.components.cTicketPreview;

import java.util.ArrayList;

public class aCambiarPasswordAdmin extends gsGenericData {

	protected cTicket.zTicket TicketDemo;
	protected ArrayList<pButtonSimple> buttons = new ArrayList<pButtonSimple>();
    protected cTicketPreview CTICKETPREVIEW;
    protected int FormatoActual;
    /**
     * Holds the layout returned by inflating with a non-null root, which is the parent layout
     * itself; Close empties and releases it.
     */
    private LinearLayout TMP;

    public aCambiarPasswordAdmin(Object theParent, Context theContext,cSiodroidActivity form) {
        super(null);

        DataTable ="t0_Empresa";
        // The context must be assigned before InstantiatePage, which uses it to obtain the
        // LayoutInflater.
        context = theContext;

        InstantiatePage((LinearLayout) theParent,R.string.Cambiar_Contrasenya_usuario_Admin);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___Cambiar_Contrasenya_usuario_Admin);
        form.setHelpMessage(R.string.HELPCAMBIARPASSWORDUSUARIOADMIN);
        form.setSHelpCaption("Ayuda___Cambiar_Contrasenya_usuario_Admin");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AdminPassword));

        this.AddLayer(false, -1,true);
        pEnum.pageLayout layout = PageLayout;
        // Manual layout is applied after AddLayer has run with the previous setting.
        PageLayout = pEnum.pageLayout.Manual;
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

	}

    public void InstantiatePage(LinearLayout root, int idcaption) {
        LayoutInflater vi = null;

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Because a root is passed, inflate attaches the page to root and returns root, so
        // viewRoot is looked up inside the caller's layout.
        TMP = (LinearLayout) vi.inflate(R.layout.assistpage, root);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);


        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption( cCommon.getLanguageString(idcaption)) ;
    }

    @Override
    public void Close() {
        super.Close();

        // The null check and the reset to null make a second Close call do nothing.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

	@Override
	public void CreateDataConnection() {
	}

	@Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateFilterBar() {
	}

    @Override
    public void CreateFooterBar() {

    }

	@Override
	public void CreateFields() {
        // Every editor goes into the "main" data view, and the click handler later looks each one
        // up by the name given here, so renaming one here also requires renaming it in the
        // handler.
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOCAMBIARPASSWORDUSUARIOADMIN), null, true, "",0);
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_1", null, 50, 91, -1, 30, "", null, true, "",0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PWDACT", null, 50, 195, 350, 66, cCommon.getLanguageString(R.string.Contrasenya_actual_), null, "DM_PASSWORD_100", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PWDNUEVO0", null, 50, 196, 350, 66, cCommon.getLanguageString(R.string.Nueva_contrasenya_), null, "DM_PASSWORD_100", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PWDNUEVO1", null, 50, 197, 350, 66, cCommon.getLanguageString(R.string.Repita_la_nueva_contrasenya_), null, "DM_PASSWORD_100", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Button", null, 50, 198, 150, 66, cCommon.getLanguageString(R.string.Cambiar), null, false, "", 0);

        GetDataViewFindById("main").EditorCollectionFindByName("Bt_Button").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				// The values are read at click time, not at creation time, so they reflect what
				// the user has typed.
				String ORIG=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDACT").GetCurrentValue();
				String NEW1=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDNUEVO0").GetCurrentValue();
				String NEW2=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDNUEVO1").GetCurrentValue();

                boolean pass = false;
                // Only the first failing check shows a message. Example: with the forced-admin
                // flag set, ORIG empty, NEW1 "abc" and NEW2 "abd", the first three checks pass and
                // the mismatch message is shown.
                if (!cMain.USUARIO_FORCEDADMIN && !pBasics.isNotNullAndEmpty(ORIG)) {
                    pMessage.ShowMessage(context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.Debe_introducir_la_contrasenya_actual_));
                } else if (!pBasics.isNotNullAndEmpty(NEW1)) {
                    pMessage.ShowMessage(context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.Debe_introducir_dos_veces_la_nueva_contrasenya_));
                } else if (!pBasics.isNotNullAndEmpty(NEW2)) {
                    pMessage.ShowMessage(context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.Debe_introducir_dos_veces_la_nueva_contrasenya_));
                } else if (!pBasics.isEquals(NEW1, NEW2)) {
                    pMessage.ShowMessage(context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.La_nueva_contrasenya_no_coincide_));
                } else {
                    // Runs only after every input check has passed. A fresh data source on
                    // connection "main" reads just the ADMIN row.
                    gsGenericDataSource gds_Usuarios = new gsGenericDataSource(null);
                    gds_Usuarios.setConnectionId("main");
                    gds_Usuarios.setQuery("SELECT * FROM ts_Usuarios where Codigo = 'ADMIN'");
                    gds_Usuarios.ActivateDataConnection(false);
                    // The cursor is positioned on the first row before getCount and getString are
                    // used; an empty result falls through to the not-found message.
                    gds_Usuarios.GetCursor().moveToFirst();
                    if (gds_Usuarios.GetCursor().getCount() > 0) {
                        // force change password if forced admin
                        pass = (cMain.USUARIO_FORCEDADMIN || pBasics.isEquals(gds_Usuarios.GetCursor().getString("Password"), ORIG));
                        if (pass) {
                            ContentValues ROW = new ContentValues();
                            ROW.put("Password", NEW1);
                            // Updates only rows whose Codigo equals ADMIN, binding the value
                            // through the selection argument. NEW1 is stored exactly as typed.
                            gds_Usuarios.Modify("ts_Usuarios", ROW, "Codigo=?", new String[]{"ADMIN"});
                            pMessage.ShowMessage(context,
                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                    cCommon.getLanguageString(R.string.La_contrasenya_se_ha_cambiado_correctamente_));
                            // The three fields are cleared only on success. After a failed attempt
                            // they keep their text so the user can correct it.
                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDACT").SetCurrentValue("");
                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDNUEVO0").SetCurrentValue("");
                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDNUEVO1").SetCurrentValue("");
                        } else {
                            pMessage.ShowMessage(context,
                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                    cCommon.getLanguageString(R.string.La_contrasenya_actual_no_es_correcta_));
                        }
                    } else {
                        // Reached when the query returns no ADMIN row, so nothing is modified.
                        pMessage.ShowMessage(context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.No_se_ha_localizado_el_usuario_ADMIN));
                    }
                }
			}
		});

	}

	@Override
	public void CreateActions() {
	}

    @Override
    public void ViewInitialized() {
        // The base initialization runs first, and only then is the editor's widget fetched and
        // changed.
        super.ViewInitialized();

        // preset readonly if admin forced...
        if (cMain.USUARIO_FORCEDADMIN) {

            gsAbstractEditText aET;
            aET = (gsAbstractEditText)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDACT").getComponentReference();
            gsEditText EditWidget = (gsEditText) aET.getComponent();
            EditWidget.setEnabled(false);

        }
    }

}
