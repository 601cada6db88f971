/*
 * Keeps the point-of-sale user and permission data in the "main" database consistent and answers
 * per-user permission checks. CheckPermissionTable seeds the permission catalogue, adds extra
 * users and catalogue rows for some setups, and then fills in a permission row for every user and
 * permission pair that lacks one. IsUserAllowed reads those rows for the user in cMain.USUARIO and
 * caches each answer in static fields until that user changes. The remaining methods read single
 * columns of ts_Usuarios for display or layout. Each query opens its own gsGenericDataSource and
 * closes and destroys it before returning.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cDBUsuarios {
	/**
	 * Each constant carries the numeric code stored as Codigo in ts_Permisos and Codigo_Permiso in
	 * ts_PermisosUsuario. Values run from 1 to 30 with no gaps, and CheckPermissionTable seeds the
	 * same codes.
	 */
	public enum UserPermissionsEnum {
		UP_CIERRE_CAJA(1), UP_ESTADISTICAS(2), UP_DESCUENTOS(3), UP_CAMBIARPRECIOS(4), UP_BORRARLINEAS(5), UP_MODIFICARCLIENTES(
				6), UP_MODIFICARUSUARIOS(7), UP_ABRIRCAJON(8), UP_COMPRAS(9), UP_UTILIDADES(10), UP_CAMBIARNOMBRE(11), UP_VERARQUEO(
				12), UP_COBRORAPIDO(13), UP_INVITACIONES(14), UP_CAMBIARCOBRO(15), UP_BORRARTICKET(16), UP_CONFIGURACION(
				17), UP_NUEVOMOVIMIENTO(18), UP_EDITARMOVIMIENTO(19), UP_MODIFICARLINEAS(20), UP_ABONARTICKET(21), UP_VERARQUEOSCERRADOS(
				22), UP_RESCATEBLOQUEADO(23), UP_PERMISO_Z(24), UP_EXTERNALAPPS(
				25), UP_ANDROIDCONFIG(26), UP_REOPENJORNADA(27), UP_DELETEIFNOTORDERED(
				28), UP_COBRO(29), UP_CREATE_PRODUCT_SALES(30);
		/**
		 * Sizes the permission cache, which is indexed by GetValor()-1. It must match the highest
		 * code, 30, or the last permissions would index past the array.
		 */
		public static int GetCount() {
			return 30;
		}

		/**
		 * Database code of this permission, set once by the constructor.
		 */
		private int cc;

		private UserPermissionsEnum(int valor) {
			this.cc = valor;
		}

		public int GetValor() {
			return this.cc;
		}
	};

    /**
     * Forgets which user the cache belongs to. IsUserAllowed then compares cMain.USUARIO against
     * null and starts a fresh cache when they differ, so permission edits made after this call are
     * read again.
     */
    public static void ClearPermissions() {
        UsuarioActual = null;
    }
	/**
	 * User code that PermisoActual was built for; it is compared with cMain.USUARIO on every
	 * check.
	 */
	private static String UsuarioActual = null;
	/**
	 * One slot per permission code at index code-1. A null slot means not yet queried, and TRUE or
	 * FALSE is the cached answer for UsuarioActual.
	 */
	private static Boolean[] PermisoActual = null;

	// Doubles single quotes so a value can be embedded in an SQL string literal
	private static String sqlEscape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns whether the current user holds a permission, querying ts_PermisosUsuario at most
	 * once per permission for each user. A permission counts as granted only when its row exists
	 * and Estado is "A". A missing row, any other status or an exception all give false, and that
	 * false is cached just like a true.
	 */
	public static Boolean IsUserAllowed(UserPermissionsEnum permission) {
        // A different user from the cached one discards every cached answer, so permissions never
        // carry over between users.
        if (!pBasics.isEquals(UsuarioActual,cMain.USUARIO)) {
            UsuarioActual = cMain.USUARIO;
            // All slots start null, so each permission is looked up on its first request.
            PermisoActual = new Boolean[cDBUsuarios.UserPermissionsEnum.GetCount()];

            for ( int iX = 0; iX < cDBUsuarios.UserPermissionsEnum.GetCount(); iX++ ) {
                PermisoActual[iX]=null;
            }
        }

        Boolean CAN = false;

        // For example, UP_COBRO has value 29 and uses slot 28. It is answered from the cache only
        // when that slot already holds a value.
        if (pBasics.isEquals(UsuarioActual,cMain.USUARIO) && cDBUsuarios.PermisoActual[permission.GetValor()-1]!=null) {
            CAN = PermisoActual[permission.GetValor()-1];
        }
        else {
            gsGenericDataSource gdt = null;
            Cursor THECURSOR = null;
            try {
                gdt = new gsGenericDataSource(null);
                gdt.setSilenced(true);
                gdt.setConnectionId("main");
                // The user code is escaped because it is placed inside quotes. The permission code
                // is numeric and is appended unquoted.
                gdt.setQuery("SELECT * FROM ts_PermisosUsuario"
                        + " where Codigo_Usuario"
                        + " = '" + sqlEscape(cMain.USUARIO) + "'" + " and "
                        + "Codigo_Permiso = "
                        + permission.GetValor());
                gdt.ActivateDataConnection();
                THECURSOR = gdt.GetCursor().getCursor();

                // Only the first matching row is read. With no row, CAN stays false.
                if (THECURSOR.getCount() > 0) {
                    THECURSOR.moveToFirst();
                    String ESTADO = THECURSOR.getString(THECURSOR
                            .getColumnIndex("Estado"));
                    // Any Estado other than "A", such as "I", leaves the permission denied.
                    if (ESTADO.equals("A"))
                        CAN = true;
                }
            }
            catch ( Exception e )
            {
                // A failed query denies the permission instead of propagating the error.
                CAN = false;
            }
            finally {
                try {
                    if (THECURSOR != null)
                        THECURSOR.close();
                    if (gdt != null) {
                        gdt.CloseDataConnection();
                        gdt.Destroy();
                    }
                }
                catch ( Exception e )
                {
                    // An error while closing the cursor or connection also turns the answer into a
                    // denial, even after a granted row was read.
                    CAN = false;
                }
            }
            // Stores the outcome, including a denial caused by an error, so later calls for this
            // user skip the database.
            PermisoActual[permission.GetValor()-1] = CAN;
        }

		return CAN;
	}

	/**
	 * Runs the seeding steps in an order that matters. The permission catalogue and any extra
	 * users must exist before InternalCheckUserPermissionTable builds the user and permission
	 * pairs, or those users and permissions would get no rows. Finally
	 * cCommon.SetAdminPwdPerFlavour is called after all seeding.
	 */
	public static void CheckPermissionTable() {
		InternalCheckPermissionTable("1", "Cierre de Caja ( Informe Z )");
		InternalCheckPermissionTable("2", "Estadísticas");
		InternalCheckPermissionTable("3", "Descuentos");
		InternalCheckPermissionTable("4", "Cambiar Precios");
		InternalCheckPermissionTable("5", "Borrar Líneas de Venta");
		InternalCheckPermissionTable("6", "Modificar Clientes");
		InternalCheckPermissionTable("7", "Modificar Usuarios");
		InternalCheckPermissionTable("8", "Abrir Cajón");
		InternalCheckPermissionTable("9", "Documentos");
		InternalCheckPermissionTable("10", "Utilidades");
		InternalCheckPermissionTable("11", "Cambiar Nombre en Ticket");
		InternalCheckPermissionTable("12", "Ver Arqueo");
		InternalCheckPermissionTable("13", "Cobro Rápido");
		InternalCheckPermissionTable("14", "Invitaciones");
		InternalCheckPermissionTable("15", "Modificar Cobros");
		InternalCheckPermissionTable("16", "Borrar Ticket");
		InternalCheckPermissionTable("17", "Configurar el programa");
		InternalCheckPermissionTable("18", "Crear movimientos caja");
		InternalCheckPermissionTable("19", "Modificar movimientos caja");
		InternalCheckPermissionTable("20", "Modificar líneas de ticket");
		InternalCheckPermissionTable("21", "Abonar ticket");
		InternalCheckPermissionTable("22", "Ver arqueos cerrados");
		InternalCheckPermissionTable("23", "Rescate tickets bloqueados");
		InternalCheckPermissionTable("24", "PERMISO_Z");
		InternalCheckPermissionTable("25", "P_EXTERNALAPPS");
		InternalCheckPermissionTable("26", "P_ANDROIDCONFIG");
		InternalCheckPermissionTable("27", "REOPENJORNADA");
		InternalCheckPermissionTable("28", "P_DELETELINEIFNOTORDERED");
		InternalCheckPermissionTable("29", "P_COBRARTICKET");
		InternalCheckPermissionTable("30", "P_CREATE_PRODUCT_SALES");
		/////////////////////////////////////////////////////////////////////////
		// KIOSK USER
		if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
			if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.vendingjura_market)
				InternalCheckUserKiosk();
			if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium) {
				InternalCheckUserAdminForBelgium();
				InternalCheckPlusForBelgium();
			}
		}
		// Runs after the Belgium support user already has its own rows. Because it only inserts
		// missing pairs, it leaves that user's states untouched.
		InternalCheckUserPermissionTable();
		
		//////////////////////////////////////////////////////////////////////////
        // Crear el pwd admin según flavour
        cCommon.SetAdminPwdPerFlavour();
	}

	/**
	 * Creates the KIOSK user as active with TipoAcceso "N" and an empty Password when no user has
	 * that code. An existing KIOSK row is left as it is.
	 */
	private static void InternalCheckUserKiosk() {
		gsGenericDataSource gdt = new gsGenericDataSource(null);
		gdt.setConnectionId("main");

		gdt.setQuery("SELECT * FROM ts_Usuarios"
				+ " where Codigo = 'KIOSK'");

		gdt.ActivateDataConnection();

		Cursor THECURSOR = gdt.GetCursor().getCursor();

		if (THECURSOR.getCount() <= 0) {
			ContentValues newValues = new ContentValues();
			newValues.put("Codigo", "KIOSK");
			newValues.put("Nombre", "KIOSK");
			newValues.put("Password", "");
			newValues.put("TipoAcceso", "N");
			newValues.put("Estado", "A");

			gsGenericDataSource DS = new gsGenericDataSource(null);
			DS.setConnectionId("main");
			DS.ActivateDataConnection();
			DS.StartTransaction();

			DS.Insert("ts_Usuarios", newValues);
			DS.CommitTransaction();
			DS.CloseDataConnection();
			DS.Destroy();
		}

		gdt.CloseDataConnection();
		gdt.Destroy();
	}

	/**
	 * Prepares the users needed for the Belgium fiscal engine. If ADMIN exists, its Nombre is set
	 * to "Admin" and its SSOC is blanked, so ADMIN cannot match the SSOC lookup that follows. Then
	 * a SUPPORT user with the fixed SSOC value is created when none has it.
	 */
	private static void InternalCheckUserAdminForBelgium() {
		gsGenericDataSource gdt1 = new gsGenericDataSource(null);
		gdt1.setConnectionId("main");

		gdt1.setQuery("SELECT * FROM ts_Usuarios"
				+ " where Codigo = \"ADMIN\"");

		gdt1.ActivateDataConnection();

		Cursor THECURSOR1 = gdt1.GetCursor().getCursor();

		// The update targets Codigo=? with "ADMIN" as a bound argument, so the earlier cursor
		// position is not used for it.
		if (THECURSOR1.getCount() >= 1) {
			THECURSOR1.moveToFirst();
			ContentValues newValues = new ContentValues();
			newValues.put("Nombre", "Admin");
			newValues.put("SSOC", "");
			gsGenericDataSource DS = new gsGenericDataSource(null);
			DS.setConnectionId("main");
			DS.ActivateDataConnection();
			DS.StartTransaction();
			DS.Modify("ts_Usuarios", newValues, "Codigo=?", new String[]{"ADMIN"});
			DS.CommitTransaction();
			DS.CloseDataConnection();
			DS.Destroy();
		}
		gdt1.CloseDataConnection();
		gdt1.Destroy();

		gsGenericDataSource gdt = new gsGenericDataSource(null);
		gdt.setConnectionId("main");

		gdt.setQuery("SELECT * FROM ts_Usuarios"
				+ " where SSOC = \"00000000097\"");

		gdt.ActivateDataConnection();

		Cursor THECURSOR = gdt.GetCursor().getCursor();

		// Nothing is created when a user with this SSOC already exists, which keeps this step from
		// adding duplicates on later runs.
		if (THECURSOR.getCount() <= 0) {
			THECURSOR.moveToFirst();

			gsGenericDataSource gdt11 = new gsGenericDataSource(null);
			gdt11.setConnectionId("main");
			gdt11.setQuery("SELECT Codigo"
					+ " \"NEXT\" FROM ts_Usuarios");
			gdt11.ActivateDataConnection();
			// Codigo is aliased as NEXT so that gsGenericData.GetNextCode can read the existing
			// codes under that name and derive the next free one as a number.
			double VALOR = gsGenericData.GetNextCode(gdt11.GetCursor(), "NEXT");
			gdt11.CloseDataConnection();
			gdt11.Destroy();

			// The "0" pattern prints the number with no decimals and no grouping, so 12.0 is
			// stored as the code "12".
			DecimalFormat ddFormat = new DecimalFormat("0",
					psCommon.siodroidDecimalFormatSymbols);

			ContentValues newValues = new ContentValues();
			newValues.put("Codigo", ddFormat.format(VALOR));
			newValues.put("Nombre", "SUPPORT");
			newValues.put("SSOC", "00000000097");
			newValues.put("Estado", "A");
			newValues.put("TipoAcceso", "T");
			// The bundled support user drawable is stored in the Imagen column as PNG bytes. PNG
			// is lossless, so the quality argument of 100 has no effect.
			Bitmap bitmap = ((BitmapDrawable) cMain.getContext()
					.getResources().getDrawable(R.drawable.supportuser))
					.getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			newValues.put("Imagen", stream.toByteArray());
			gsGenericDataSource DS = new gsGenericDataSource(null);
			DS.setConnectionId("main");
			DS.ActivateDataConnection();
			DS.StartTransaction();
			DS.Insert("ts_Usuarios", newValues);
			DS.CommitTransaction();
			DS.CloseDataConnection();
			DS.Destroy();

			// Grants the new user its default permission rows right away, before the general fill
			// in CheckPermissionTable can insert its own defaults for it.
			InternalCheckUserPermissionTableSUPPORT_BELGIUM();
		}
		gdt.CloseDataConnection();
		gdt.Destroy();
	}

	/**
	 * Creates the ARBEID family and the ARBEIDIN and ARBEIDUIT articles for the Belgium setup,
	 * each only when its Codigo is missing. The family is inserted first, so both articles point
	 * through Familia at a row that exists.
	 */
	private static void InternalCheckPlusForBelgium() {
		gsGenericDataSource gdt1 = new gsGenericDataSource(null);
		gdt1.setConnectionId("main");

		gdt1.setQuery("SELECT * FROM tm_Familias"
				+ " where Codigo = \"ARBEID\"");

		gdt1.ActivateDataConnection();

		Cursor THECURSOR1 = gdt1.GetCursor().getCursor();

		if (THECURSOR1.getCount() <= 0) {
			ContentValues newValues = new ContentValues();
			newValues.put("Codigo", "ARBEID");
			newValues.put("Nombre", "ARBEID");
			newValues.put("Visible", "I");
			newValues.put("Orden", "9999");
			gsGenericDataSource DS = new gsGenericDataSource(null);
			DS.setConnectionId("main");
			DS.ActivateDataConnection();
			DS.StartTransaction();
			DS.Insert("tm_Familias", newValues);
			DS.CommitTransaction();
			DS.CloseDataConnection();
			DS.Destroy();
		}
		gdt1.CloseDataConnection();
		gdt1.Destroy();

		gsGenericDataSource gdt = new gsGenericDataSource(null);
		gdt.setConnectionId("main");

		gdt.setQuery("SELECT * FROM tm_Articulos"
				+ " where Codigo"
				+ " = \"ARBEIDIN\"");

		gdt.ActivateDataConnection();

		Cursor THECURSOR = gdt.GetCursor().getCursor();

		// Both articles share every field except Codigo and Nombre. Estado is "I" and Visible is
		// "N", stock control is off, and both IVA columns are "4".
		if (THECURSOR.getCount() <= 0) {
			ContentValues newValues = new ContentValues();
			newValues.put("Codigo", "ARBEIDIN");
			newValues.put("Nombre", "ARBEID IN");
			newValues.put("Estado", "I");
			newValues.put("Visible", "N");
			newValues.put("Familia", "ARBEID");
			newValues.put("Tipo", "1");
			newValues.put("PrecioLibre", "N");
			newValues.put("Orden", "9999");
			newValues.put("Balanza", "N");
			newValues.put("IVA", "4");
			newValues.put("IVA2", "4");
			newValues.put("ControlaStock", "N");
			newValues.put("UnidadValor", "0");
			gsGenericDataSource DS = new gsGenericDataSource(null);
			DS.setConnectionId("main");
			DS.ActivateDataConnection();
			DS.StartTransaction();
			DS.Insert("tm_Articulos", newValues);
			DS.CommitTransaction();
			DS.CloseDataConnection();
			DS.Destroy();
		}
		gdt.CloseDataConnection();
		gdt.Destroy();

		gsGenericDataSource gdt2 = new gsGenericDataSource(null);
		gdt2.setConnectionId("main");

		gdt2.setQuery("SELECT * FROM tm_Articulos"
				+ " where Codigo"
				+ " = \"ARBEIDUIT\"");

		gdt2.ActivateDataConnection();

		Cursor THECURSOR2 = gdt2.GetCursor().getCursor();

		if (THECURSOR2.getCount() <= 0) {
			ContentValues newValues = new ContentValues();
			newValues.put("Codigo", "ARBEIDUIT");
			newValues.put("Nombre", "ARBEID UIT");
			newValues.put("Estado", "I");
			newValues.put("Visible", "N");
			newValues.put("Familia", "ARBEID");
			newValues.put("Tipo", "1");
			newValues.put("PrecioLibre", "N");
			newValues.put("Orden", "9999");
			newValues.put("Balanza", "N");
			newValues.put("IVA", "4");
			newValues.put("IVA2", "4");
			newValues.put("ControlaStock", "N");
			newValues.put("UnidadValor", "0");
			gsGenericDataSource DS = new gsGenericDataSource(null);
			DS.setConnectionId("main");
			DS.ActivateDataConnection();
			DS.StartTransaction();
			DS.Insert("tm_Articulos", newValues);
			DS.CommitTransaction();
			DS.CloseDataConnection();
			DS.Destroy();
		}
		gdt2.CloseDataConnection();
		gdt2.Destroy();
	}

	/**
	 * Adds a permission to ts_Permisos only when its code is absent. An existing row keeps its
	 * current Nombre, so renaming a permission in the call list does not change rows that are
	 * already stored.
	 */
	private static void InternalCheckPermissionTable(String codigo,
			String nombre) {
		gsGenericDataSource gdt = new gsGenericDataSource(null);
		gdt.setConnectionId("main");

		// The codes passed in are fixed digit strings from CheckPermissionTable, so they are
		// inserted without escaping.
		gdt.setQuery("SELECT * FROM ts_Permisos"
				+ " where Codigo = '" + codigo + "'");

		gdt.ActivateDataConnection();

		Cursor THECURSOR = gdt.GetCursor().getCursor();

		if (THECURSOR.getCount() <= 0) {
			ContentValues newValues = new ContentValues();
			newValues.put("Codigo", codigo);
			newValues.put("Nombre", nombre);
			gsGenericDataSource DS = new gsGenericDataSource(null);
			DS.setConnectionId("main");
			DS.ActivateDataConnection();
			DS.StartTransaction();
			DS.Insert("ts_Permisos", newValues);
			DS.CommitTransaction();
			DS.CloseDataConnection();
			DS.Destroy();
		}
		THECURSOR.close();
		gdt.CloseDataConnection();
		gdt.Destroy();
	}

	/**
	 * For each user with the fixed SSOC and each permission in ts_Permisos, inserts the missing
	 * ts_PermisosUsuario row. Every permission is granted with "A" except code "24", which is set
	 * to "I". Rows that already exist keep their current state.
	 */
	private static void InternalCheckUserPermissionTableSUPPORT_BELGIUM() {
		gsGenericDataSource gdtUsers = new gsGenericDataSource(null);
		gdtUsers.setConnectionId("main");
		gdtUsers.setQuery("SELECT * FROM ts_Usuarios"
				+ " where SSOC = \"00000000097\"");
		gdtUsers.ActivateDataConnection();

		gsGenericDataSource gdtPermissions = new gsGenericDataSource(null);
		gdtPermissions.setConnectionId("main");
		gdtPermissions.setQuery("SELECT * FROM ts_Permisos");
		gdtPermissions.ActivateDataConnection();

		Cursor THECURSOR_U = gdtUsers.GetCursor().getCursor();
		Cursor THECURSOR_P = gdtPermissions.GetCursor().getCursor();

		THECURSOR_U.moveToFirst();
		while (!THECURSOR_U.isAfterLast()) {
			// The permission cursor is rewound for each user, so every user is paired with every
			// permission.
			THECURSOR_P.moveToFirst();
			while (!THECURSOR_P.isAfterLast()) {
				String CODIGO_USUARIO = THECURSOR_U
						.getString(THECURSOR_U
								.getColumnIndex("Codigo"));
				String CODIGO_PERMISO = THECURSOR_P
						.getString(THECURSOR_P
								.getColumnIndex("Codigo"));

				gsGenericDataSource gdt = new gsGenericDataSource(null);
				gdt.setConnectionId("main");

				gdt.setQuery("SELECT * FROM "
						+ "ts_PermisosUsuario" + " where "
						+ "Codigo_Usuario" + "='"
						+ sqlEscape(CODIGO_USUARIO) + "' and "
						+ "Codigo_Permiso" + " = '"
						+ sqlEscape(CODIGO_PERMISO) + "'");

				gdt.ActivateDataConnection();

				Cursor THECURSOR_PU = gdt.GetCursor().getCursor();
				if (THECURSOR_PU.getCount() <= 0) {
					ContentValues newValues = new ContentValues();
					newValues.put("Codigo_Usuario",
							CODIGO_USUARIO);
					newValues.put("Codigo_Permiso",
							CODIGO_PERMISO);
					// Permission codes are read as strings, so the comparison is against "24"
					// rather than the enum value.
					if (CODIGO_PERMISO.equals("24"))
						newValues.put("Estado",
								"I");
					else
						newValues.put("Estado",
								"A");
					gsGenericDataSource DS = new gsGenericDataSource(null);
					DS.setConnectionId("main");
					DS.ActivateDataConnection();
					DS.StartTransaction();
					DS.Insert("ts_PermisosUsuario", newValues);
					DS.CommitTransaction();
					DS.CloseDataConnection();
					DS.Destroy();
				}
				THECURSOR_PU.close();
				gdt.CloseDataConnection();
				gdt.Destroy();

				THECURSOR_P.moveToNext();
			}
			THECURSOR_U.moveToNext();
		}
		THECURSOR_U.close();
		THECURSOR_P.close();
		gdtPermissions.CloseDataConnection();
		gdtPermissions.Destroy();
		gdtUsers.CloseDataConnection();
		gdtUsers.Destroy();
	}

	/**
	 * Fills in every missing user and permission row with a default state chosen by user code.
	 * Only absent pairs are inserted, so states already edited in the database survive later runs.
	 * Each pair costs one lookup query: for example, 4 users and 30 permissions make 120 queries.
	 */
	private static void InternalCheckUserPermissionTable() {
		gsGenericDataSource gdtUsers = new gsGenericDataSource(null);
		gdtUsers.setConnectionId("main");
		gdtUsers.setQuery("SELECT * FROM ts_Usuarios");
		gdtUsers.ActivateDataConnection();

		gsGenericDataSource gdtPermissions = new gsGenericDataSource(null);
		gdtPermissions.setConnectionId("main");
		gdtPermissions.setQuery("SELECT * FROM ts_Permisos");
		gdtPermissions.ActivateDataConnection();

		Cursor THECURSOR_U = gdtUsers.GetCursor().getCursor();
		Cursor THECURSOR_P = gdtPermissions.GetCursor().getCursor();

		THECURSOR_U.moveToFirst();
		while (!THECURSOR_U.isAfterLast()) {
			THECURSOR_P.moveToFirst();
			while (!THECURSOR_P.isAfterLast()) {
				String CODIGO_USUARIO = THECURSOR_U
						.getString(THECURSOR_U
								.getColumnIndex("Codigo"));
				String CODIGO_PERMISO = THECURSOR_P
						.getString(THECURSOR_P
								.getColumnIndex("Codigo"));

				// This query quotes the permission code as text, while IsUserAllowed compares it
				// as an unquoted number.
				gsGenericDataSource gdt = new gsGenericDataSource(null);
				gdt.setConnectionId("main");

				gdt.setQuery("SELECT * FROM "
						+ "ts_PermisosUsuario" + " where "
						+ "Codigo_Usuario" + "='"
						+ sqlEscape(CODIGO_USUARIO) + "' and "
						+ "Codigo_Permiso" + " = '"
						+ sqlEscape(CODIGO_PERMISO) + "'");

				gdt.ActivateDataConnection();

				Cursor THECURSOR_PU = gdt.GetCursor().getCursor();
				if (THECURSOR_PU.getCount() <= 0) {
					ContentValues newValues = new ContentValues();
					newValues.put("Codigo_Usuario",
							CODIGO_USUARIO);
					newValues.put("Codigo_Permiso",
							CODIGO_PERMISO);

					// ADMIN receives every permission, including ones added to the catalogue
					// later, as soon as this fill runs again.
					if (CODIGO_USUARIO.equals("ADMIN")) {
						newValues.put("Estado",
								"A");
					}
                    else
                    if  (CODIGO_USUARIO.equals("KIOSK")) {
                        // KIOSK defaults allow only codes 5, 13, 16 and 20, which are
                        // UP_BORRARLINEAS, UP_COBRORAPIDO, UP_BORRARTICKET and UP_MODIFICARLINEAS.
                        // Every other permission starts as "I".
                        if (CODIGO_PERMISO.equals("5") ||
                             CODIGO_PERMISO.equals("13") ||
                             CODIGO_PERMISO.equals("16") ||
                             CODIGO_PERMISO.equals("20"))
                            newValues.put("Estado",
                                    "A");
                        else
                            newValues.put("Estado",
                                    "I");
                    }
                    else {
                        // Any other user gets "A" only for the listed codes and "I" for the rest,
                        // so for example cash closing (code 1) starts denied.
                        if (CODIGO_PERMISO.equals("16") || //borrarticket
                            CODIGO_PERMISO.equals("17") || //configuracion
                            CODIGO_PERMISO.equals("18") || //Nuevo Movimiento Caja
                            CODIGO_PERMISO.equals("19") || //Editar Movimiento Caja
                            CODIGO_PERMISO.equals("20") || //modificar lineas
                            CODIGO_PERMISO.equals("21") || //ABONAR
                            CODIGO_PERMISO.equals("22") || // Ver Arqueos Cerrados
                            CODIGO_PERMISO.equals("24") || // Permiso Z
                            CODIGO_PERMISO.equals("29") || // Cobrar ticket
                            CODIGO_PERMISO.equals("30")  // Crear articulo desde venta
                           )
                            newValues.put("Estado",
							                    "A");
                        else
                            newValues.put("Estado",
                                    "I");
                    }
					gsGenericDataSource DS = new gsGenericDataSource(null);
					DS.setConnectionId("main");
					DS.ActivateDataConnection();
					DS.StartTransaction();
					DS.Insert("ts_PermisosUsuario", newValues);
					DS.CommitTransaction();
					DS.CloseDataConnection();
					DS.Destroy();
				}
				THECURSOR_PU.close();
				gdt.CloseDataConnection();
				gdt.Destroy();

				THECURSOR_P.moveToNext();
			}
			THECURSOR_U.moveToNext();
		}
		THECURSOR_U.close();
		THECURSOR_P.close();
		gdtPermissions.CloseDataConnection();
		gdtPermissions.Destroy();
		gdtUsers.CloseDataConnection();
		gdtUsers.Destroy();
	}

	/**
	 * Returns the active users (Estado 'A') ordered by Nombre, each row copied into a
	 * ContentValues by pBasics.getRecord. With no active users, the list is empty.
	 */
	public static ArrayList<ContentValues> getUsuarios() {
		ArrayList<ContentValues> cvAL = new ArrayList<ContentValues>();
		gsGenericDataSource gdtUsers = new gsGenericDataSource(null);
		gdtUsers.setConnectionId("main");
		gdtUsers.setQuery("SELECT * FROM ts_Usuarios"
				+ " where Estado"
				+ " =\'A\' order by Nombre");
		gdtUsers.ActivateDataConnection();
		// Moves through the data source's cursor wrapper while reading rows from the underlying
		// Cursor, so both refer to the same position.
		gdtUsers.GetCursor().moveToFirst();
		while (!gdtUsers.GetCursor().getCursor().isAfterLast()) {
			cvAL.add(pBasics.getRecord(gdtUsers.GetCursor().getCursor()));
			gdtUsers.GetCursor().moveToNext();
		}
		gdtUsers.CloseDataConnection();
		gdtUsers.Destroy();
		return cvAL;
	}

	/**
	 * Returns the Nombre of the user with this code, or an empty string when no row matches. With
	 * several matches, the first row is used.
	 */
	public static String getNombreUsuario(String USUARIO) {
		gsGenericDataSource gdtUsers = new gsGenericDataSource(null);
		gdtUsers.setConnectionId("main");
		gdtUsers.setQuery("SELECT * FROM ts_Usuarios"
				+ " where Codigo =\'" + sqlEscape(USUARIO)
				+ "\'");
		gdtUsers.ActivateDataConnection();

		Cursor THECURSOR_U = gdtUsers.GetCursor().getCursor();

		THECURSOR_U.moveToFirst();
		String NOMBRE = "";
		if (THECURSOR_U.getCount() > 0)
			NOMBRE = THECURSOR_U.getString(THECURSOR_U
					.getColumnIndex("Nombre"));

		gdtUsers.CloseDataConnection();
		gdtUsers.Destroy();
		return NOMBRE;
	}

	/**
	 * Returns the Imagen bytes for the user with this code, or null when no row matches.
	 */
	public static byte[] getImagenUsuario(String USUARIO) {
		gsGenericDataSource gdtUsers = new gsGenericDataSource(null);
		gdtUsers.setConnectionId("main");
		gdtUsers.setQuery("SELECT * FROM ts_Usuarios"
				+ " where Codigo =\'" + sqlEscape(USUARIO)
				+ "\'");
		gdtUsers.ActivateDataConnection();

		Cursor THECURSOR_U = gdtUsers.GetCursor().getCursor();

		THECURSOR_U.moveToFirst();
		byte[] FOTO = null;
		if (THECURSOR_U.getCount() > 0)
			FOTO = THECURSOR_U.getBlob(THECURSOR_U
					.getColumnIndex("Imagen"));

		gdtUsers.CloseDataConnection();
		gdtUsers.Destroy();
		return FOTO;
	}

	/**
	 * Applies the check to the user currently in cMain.USUARIO.
	 */
	public static boolean isReverseUsuario() {
		return isReverseUsuario(cMain.USUARIO);
	}

	/**
	 * True only when the user's Mano column equals "R". An unknown user leaves MANO as an empty
	 * string, so the result is false.
	 */
	public static boolean isReverseUsuario(String USUARIO) {
		gsGenericDataSource gdtUsers = new gsGenericDataSource(null);
		gdtUsers.setConnectionId("main");
		gdtUsers.setQuery("SELECT * FROM ts_Usuarios"
				+ " where Codigo =\'" + sqlEscape(USUARIO)
				+ "\'");
		gdtUsers.ActivateDataConnection();

		Cursor THECURSOR_U = gdtUsers.GetCursor().getCursor();

		THECURSOR_U.moveToFirst();
		String MANO = "";
		if (THECURSOR_U.getCount() > 0)
			MANO = THECURSOR_U.getString(THECURSOR_U
					.getColumnIndex("Mano"));

		gdtUsers.CloseDataConnection();
		gdtUsers.Destroy();
		return pBasics.isEquals(MANO, "R");
	}
	
	
}
