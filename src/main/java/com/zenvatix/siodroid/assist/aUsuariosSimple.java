/*
 * Shows a wizard page with ten numbered rows, where the user enters name, access kind, image and
 * password for new users, and on close stores each row that has a name. CreateFields builds the
 * rows in one of two layouts depending on screen size, and ViewInitialized writes the numbers 1 to
 * 10 into them. CanClose asks for confirmation and then calls SaveInformation. SaveInformation
 * inserts one ts_Usuarios row per named entry, followed by 26 ts_PermisosUsuario rows chosen by
 * the access kind. It returns false when no row was named, so the page stays open.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

public class aUsuariosSimple extends gsGenericData {

	/**
	 * Page root returned by the inflater, kept so Close can empty it.
	 */
	private LinearLayout TMP;
	/**
	 * Number of rows; the row at index i is shown and saved as user code i+1.
	 */
	int MAX_USERS = 10;
	 gsDeviceSCN DeviceSCN;

	public aUsuariosSimple(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);

		this.context = theContext;
		this.Claves.add("Codigo");
		// context is assigned first because InstantiatePage obtains the inflater from it.
		this.InstantiatePage((LinearLayout) theParent, R.string.Usuarios);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		form.setHelpCaption(R.string.Ayuda___Usuarios_Fast);
		form.setHelpMessage(R.string.HELPUSUARIOSFAST);
		form.setSHelpCaption("Ayuda___Usuarios_Fast");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.UsersFast));
		AddLayer(false, -1, true);
		PageLayout = pEnum.pageLayout.Manual;
		this.ActivityMenu = form.ActivityMenu;
		this.ActivityForm = form;

	}

	/**
	 * inflate with a non-null root returns root itself, so TMP refers to the parent passed in.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	@Override
	public void Close() {
		super.Close();
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
        
        @Override
        public void CreateDataConnection() {}
        
	@Override
	public void CreateFields() {
		// On large screens all editors of user i share one row, 70+i. Otherwise each user spans
		// three rows, 70+5i to 72+5i, with extra Numero2/Numero3 labels; user 2, for example, uses
		// rows 80, 81 and 82.
		if (pBasics.isPlus8Inch()) {
			for (int i = 0; i < MAX_USERS; i++) {
				// The panel is added first because every other editor of the row looks it up by
				// name as its parent.
				this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, 70 + i, -1, -2, null, null, "DM_NOMBRE_20", 0);
				this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 70 + i, 80, 80, null, null, "DM_NOMBRE_20", 0);
				this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, 70 + i, 250, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_20", 0);
				this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 21, 70 + i, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Acceso), null, "DM_PERFIL_USUARIO", 0);
				this.EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 22, 70 + i, 90, 90, cCommon.getLanguageString(R.string.Imagen), null, "DM_PERFIL_USUARIO", 0);
				this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Password_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 23, 70 + i, 100, 65, cCommon.getLanguageString(R.string.Contrasenya), null, "DM_PASSWORD_100", 0);

				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");

				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen_" + i).setImageDefaultCategory("usuarios");

				// Index 0 is shown as number 1, so even indices get "RowOdd" and odd indices get
				// "RowEven".
				if (i % 2 == 0) {
					this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowOdd");
				} else
					this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowEven");
			}
		} else {
			for (int i = 0; i < MAX_USERS; i++) {
				this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, 70 + i * 5, -1, -2, null, null, "DM_NOMBRE_20", 0);
				this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 70 + i * 5, 65, 65, null, null, "DM_NOMBRE_20", 0);
				this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, 70 + i * 5, 250, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_20", 0);
				this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero2_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 71 + i * 5, 65, 65, null, null, "DM_NOMBRE_20", 0);
				// Only this layout hands the combo the main data source's TipoAcceso field; the
				// large-screen combo gets null.
				this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 22, 71 + i * 5, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Acceso), this.GetDataSourceFindById("main").FieldCollectionFindByName("TipoAcceso"), "DM_PERFIL_USUARIO", 0);
				this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero3_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 72 + i * 5, 65, 65, null, null, "DM_NOMBRE_20", 0);
				this.EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 21, 72 + i * 5, 90, 90, cCommon.getLanguageString(R.string.Imagen), null, "DM_PASSWORD_100", 0);
				this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Password_" + i, this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 22, 72 + i * 5, 100, 65, cCommon.getLanguageString(R.string.Contrasenya), null, "DM_PASSWORD_100", 0);

				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");

				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen_" + i).setImageDefaultCategory("usuarios");

				if (i % 2 == 0) {
					this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowOdd");
				} else
					this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowEven");
			}
		}
	}

	@Override
	public void CreateActions() {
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
        
	@Override
	protected void ViewInitialized() {
		// Fills the number labels 1..MAX_USERS, the same numbers SaveInformation uses as user
		// codes.
		for (int i = 0; i < MAX_USERS; i++) {
			gsAbstractEditLabel LB = (gsAbstractEditLabel) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + i).getComponentReference();
			LB.SetValue(String.valueOf(i + 1));
		}
	}

	@Override
	public Boolean CanClose() {
		pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_crear_los_usuarios_introducidos_), context);
		// Declining returns false and keeps the page open; accepting closes it only if
		// SaveInformation succeeds.
		return PQ.Run() ? SaveInformation() : false;
	}

	@Override
	public void BeforeClose() {

	}

	/**
	 * Reads each row's four editors, and rows whose trimmed name is null or empty are skipped. The
	 * code comes from the row position, not the count: filling rows 1 and 3 inserts codes "1" and
	 * "3" and reports 2.
	 */
	private boolean SaveInformation() {
		int RECORDS_SAVED = 0;

		for (int i = 0; i < MAX_USERS; i++) {
			gsAbstractEditText T_NOMBRE = (gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_" + i).getComponentReference();
			gsAbstractEditText T_PASSWORD = (gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Password_" + i).getComponentReference();
			gsAbstractEditComboBox T_ACCESO = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoAcceso_" + i).getComponentReference();
			gsAbstractEditImage T_IMAGE = (gsAbstractEditImage) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen_" + i).getComponentReference();
			String V_NOMBRE = (String) T_NOMBRE.GetValue();
			String V_PASSWORD = (String) T_PASSWORD.GetValue();
			String V_KIND = (String) T_ACCESO.GetValue();
			byte[] V_IMAGE = (byte[]) T_IMAGE.GetValue();

			if (V_NOMBRE != null) {
				V_NOMBRE = V_NOMBRE.trim();
				if (pBasics.isNotNullAndEmpty(V_NOMBRE)) {
					ContentValues CV = new ContentValues();
					CV.put("Codigo", String.valueOf(i + 1));
					CV.put("Nombre", V_NOMBRE);
					CV.put("Password", V_PASSWORD);
					// The stored TipoAcceso is always "N"; the combo value only selects which
					// permission set is written below.
					CV.put("TipoAcceso", "N");
					// The Imagen column is written only when an image was chosen.
					if (V_IMAGE != null) {
						CV.put("Imagen", V_IMAGE);
					}
					CV.put("Estado","A");
					// Each user insert opens its own data source on connection "main" and destroys
					// it right after.
					gsGenericDataSource dsUsuario = new gsGenericDataSource(null);
					dsUsuario.setConnectionId("main");
					dsUsuario.setQuery("SELECT * FROM ts_Usuarios");
					dsUsuario.ActivateDataConnection();
					dsUsuario.Insert("ts_Usuarios", CV);
					dsUsuario.CloseDataConnection();
					dsUsuario.Destroy();

					// Only "A" gets the full permission set; any other value, null included, gets
					// the user set.
					if (pBasics.isEquals("A", V_KIND)) {
						CreatePermissionsForAdmin(i + 1);
					} else {
						CreatePermissionsForUser(i + 1);
					}

					// Counts each row that was passed to Insert; the Insert outcome is not
					// consulted.
					RECORDS_SAVED++;
				}
			}
		}

		// With no named rows, the alert is shown and false keeps the page open.
		if (RECORDS_SAVED == 0) {
			gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_ha_podido_crear_ningun_usuario), "", this.context);
			return false;
		} else {
			gsGenericCommon.ShowMessage(pEnum.MensajeKind.Information, String.format(cCommon.getLanguageString(R.string.Usuarios_creados_correctamente), RECORDS_SAVED), "", this.context);
			return true;
		}
	}
	
	/**
	 * Writes permissions 1 to 26 for the user, active only for 1, 3, 5, 8, 11, 13, 14, 16 and 18
	 * and inactive for the rest.
	 */
	protected void CreatePermissionsForUser(int codigo){
		
		this.AddPermission(codigo, 1, true);
		this.AddPermission(codigo, 2, false);
		this.AddPermission(codigo, 3, true);
		this.AddPermission(codigo, 4, false);
		this.AddPermission(codigo, 5, true);
		this.AddPermission(codigo, 6, false);
		this.AddPermission(codigo, 7, false);
		this.AddPermission(codigo, 8, true);
		this.AddPermission(codigo, 9, false);
		this.AddPermission(codigo, 10, false);
		this.AddPermission(codigo, 11, true);
		this.AddPermission(codigo, 12, false);
		this.AddPermission(codigo, 13, true);
		this.AddPermission(codigo, 14, true);
		this.AddPermission(codigo, 15, false);
		this.AddPermission(codigo, 16, true);
		this.AddPermission(codigo, 17, false);
		this.AddPermission(codigo, 18, true);
		this.AddPermission(codigo, 19, false);
		this.AddPermission(codigo, 20, false);
		this.AddPermission(codigo, 21, false);
		this.AddPermission(codigo, 22, false);
		this.AddPermission(codigo, 23, false);
		this.AddPermission(codigo, 24, false);
		this.AddPermission(codigo, 25, false);
		this.AddPermission(codigo, 26, false);
	}

	/**
	 * Writes the same 26 permission codes as the user set, all active.
	 */
	protected void CreatePermissionsForAdmin(int codigo) {
		this.AddPermission(codigo, 1, true);
		this.AddPermission(codigo, 2, true);
		this.AddPermission(codigo, 3, true);
		this.AddPermission(codigo, 4, true);
		this.AddPermission(codigo, 5, true);
		this.AddPermission(codigo, 6, true);
		this.AddPermission(codigo, 7, true);
		this.AddPermission(codigo, 8, true);
		this.AddPermission(codigo, 9, true);
		this.AddPermission(codigo, 10, true);
		this.AddPermission(codigo, 11, true);
		this.AddPermission(codigo, 12, true);
		this.AddPermission(codigo, 13, true);
		this.AddPermission(codigo, 14, true);
		this.AddPermission(codigo, 15, true);
		this.AddPermission(codigo, 16, true);
		this.AddPermission(codigo, 17, true);
		this.AddPermission(codigo, 18, true);
		this.AddPermission(codigo, 19, true);
		this.AddPermission(codigo, 20, true);
		this.AddPermission(codigo, 21, true);
		this.AddPermission(codigo, 22, true);
		this.AddPermission(codigo, 23, true);
		this.AddPermission(codigo, 24, true);
		this.AddPermission(codigo, 25, true);
		this.AddPermission(codigo, 26, true);
	}
	
	
	/**
	 * Inserts one ts_PermisosUsuario row: the user code as a string, the permission code as an
	 * integer and Estado "A" or "I". Each call opens and closes its own connection, so one saved
	 * user costs 27 insert cycles.
	 */
	protected void AddPermission(int codigo, int permission, boolean enabled){
		ContentValues CV = new ContentValues();
		CV.put("Codigo_Usuario", String.valueOf(codigo));
		CV.put("Codigo_Permiso", permission);
		
		if (enabled){
			CV.put("Estado", "A");
		}
		else {
			CV.put("Estado", "I");
		}
		
		gsGenericDataSource dsUsuario = new gsGenericDataSource(null);
		dsUsuario.setConnectionId("main");
		dsUsuario.setQuery("SELECT * FROM ts_PermisosUsuario");
		dsUsuario.ActivateDataConnection();
		dsUsuario.Insert("ts_PermisosUsuario", CV);
		dsUsuario.CloseDataConnection();
		dsUsuario.Destroy();
	}
}
