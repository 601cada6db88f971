/*
 * Checks whether a master record can be removed by looking for other tables that still refer to
 * its code, and removes or updates the rows that hang off an article. Each CanDelete method runs a
 * chain of SELECT queries, with a new gsGenericDataSource for each query, on the "main" connection
 * and often again on "training". The first query that returns a row stops the chain, puts a
 * refusal text in the Holder and returns false. When every check passes, the method sets the text
 * to an empty string and returns true. The article methods write through the same data source type
 * with Delete, Modify and Insert calls keyed on the article code; no state is kept between calls,
 * and each data source a method opens is closed and destroyed before it returns.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

/**
 * Preguntas a la base de datos:
 * 
 * - Comprobaciones antes de borrar
 * 
 * - Borrado en cascada
 * 
 */

public class cQuestions {

	// Basicos
	public static class Holder<T> {
		/**
		 * Stores the value as given. The CanDelete methods overwrite value on every path without
		 * reading it first, so whatever the caller starts with is replaced.
		 */
		public Holder(T value) {
			this.value = value;
		}

		/**
		 * Public and mutable so a callee can hand back a second result. Each CanDelete method
		 * writes its refusal text here, or an empty string when deletion is allowed.
		 */
		public T value;
	}

	// ARTICULOS

	public static Boolean CanDeleteArticulo(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN ARTICULO
		Boolean TodoOk = false;
		// Checks run in a fixed order and stop at the first hit: articles whose PerteneceA is this
		// code, use as a supplement, use as a pack component, ticket lines in main then training,
		// and document lines in main then training. Only when all seven queries return no rows
		// does the method report true. Example: an article with no variants that is listed once in
		// tm_ArticulosSuplementos fails at the second query, so the pack, ticket and document
		// queries never run.
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		// The connection id selects the connection the query runs on. Later steps switch between
		// "main" and "training", so a reference held in either one blocks the deletion.
		gds_Generico.setConnectionId("main");

		// The code goes through pBasics.Normalize and is then placed between single quotes in the
		// SQL text. Every string lookup in this class builds its WHERE clause this way.
		gds_Generico.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(Codigo) + "'");
		// The query only runs here. setQuery must come before this call, and the cursor count can
		// only be read after it.
		gds_Generico.ActivateDataConnection(false);
		// Only the row count is used. SELECT * fetches whole rows, but none of their columns is
		// read; any count above zero means the code is still referenced.
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			// On the failing branch the data source is closed and destroyed before the message is
			// set. These are the same two calls the passing branch makes before it moves to the
			// next query.
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			// The Spanish text is passed through cCore.getMasterLanguageString, and its result is
			// what the caller receives in Mensaje.
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. Tiene diferenciaciones. Deberá eliminarlas primero para poder borrar el artículo.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();

			// The variable is rebound to a new data source because the previous one was just
			// destroyed. Each query gets its own instance and its own connection id.
			gds_Generico = new gsGenericDataSource(WindowParent);
			gds_Generico.setConnectionId("main");
			// This looks the opposite way from DeleteArticulo. It finds rows where this article is
			// the supplement (Codigo_Suplemento), not rows where it owns supplements
			// (Codigo_Articulo); DeleteArticulo removes the second kind.
			gds_Generico.setQuery("SELECT * FROM tm_ArticulosSuplementos where Codigo_Suplemento = '" + pBasics.Normalize(Codigo) + "'");
			gds_Generico.ActivateDataConnection(false);
			if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();
				Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. Está asignado como suplemento a otros artículos.");
				TodoOk = false;
			} else {

				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();

				gds_Generico = new gsGenericDataSource(WindowParent);
				gds_Generico.setConnectionId("main");
				// Rows naming this article in Codigo_Pack belong to other articles' packs and
				// block the deletion. The article's own pack rows, keyed by Codigo_Articulo, are
				// removed by DeleteArticulo.
				gds_Generico.setQuery("SELECT * FROM tm_ArticulosPacks where Codigo_Pack = '" + pBasics.Normalize(Codigo) + "'");
				gds_Generico.ActivateDataConnection(false);
				if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();
					Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. Está asignado como composición de pack de otros artículos.");
					TodoOk = false;
				} else {

					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();

					gds_Generico = new gsGenericDataSource(WindowParent);
					gds_Generico.setConnectionId("main");
					// Sales ticket lines are checked in main here and again in training just
					// below. Both give the same message, so the caller cannot tell which
					// connection held the reference.
					gds_Generico.setQuery("SELECT * FROM td_LineasTicket where Articulo = '" + pBasics.Normalize(Codigo) + "'");
					gds_Generico.ActivateDataConnection(false);
					if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();
						Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene tickets de venta.");
						TodoOk = false;
					} else {

						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();

						gds_Generico = new gsGenericDataSource(WindowParent);
						gds_Generico.setConnectionId("training");
						gds_Generico.setQuery("SELECT * FROM td_LineasTicket where Articulo = '" + pBasics.Normalize(Codigo) + "'");
						gds_Generico.ActivateDataConnection(false);
						if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
							gds_Generico.CloseDataConnection();
							gds_Generico.Destroy();
							Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene tickets de venta.");
							TodoOk = false;
						} else {

							gds_Generico.CloseDataConnection();
							gds_Generico.Destroy();

							gds_Generico = new gsGenericDataSource(WindowParent);
							gds_Generico.setConnectionId("main");
							// Document lines use the same main-then-training pair as the ticket
							// lines, with one shared message for both connections.
							gds_Generico.setQuery("SELECT * FROM td_LineasDocumento where Articulo = '" + pBasics.Normalize(Codigo) + "'");
							gds_Generico.ActivateDataConnection(false);
							if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
								gds_Generico.CloseDataConnection();
								gds_Generico.Destroy();
								Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene documentos.");
								TodoOk = false;
							} else {

								gds_Generico.CloseDataConnection();
								gds_Generico.Destroy();

								gds_Generico = new gsGenericDataSource(WindowParent);
								gds_Generico.setConnectionId("training");
								gds_Generico.setQuery("SELECT * FROM td_LineasDocumento where Articulo = '" + pBasics.Normalize(Codigo) + "'");
								gds_Generico.ActivateDataConnection(false);
								if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
									gds_Generico.CloseDataConnection();
									gds_Generico.Destroy();
									Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene documentos.");
									TodoOk = false;
								} else {

									gds_Generico.CloseDataConnection();
									gds_Generico.Destroy();
									// Reached only when all seven queries found nothing. The empty
									// string tells the caller there is no refusal text to show.
									Mensaje.value = "";
									TodoOk = true;
								}
							}
						}
					}
				}
			}
		}

		return TodoOk;
	}

	/**
	 * A family can be removed only while no tm_Articulos row has it in Familia. This single query
	 * runs on main only; the training connection is not consulted for families.
	 */
	public static Boolean CanDeleteFamilia(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UNA FAMILIA
		Boolean TodoOk = false;
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		gds_Generico.setQuery("SELECT * FROM tm_Articulos where Familia = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar la familia. Tiene artículos. Deberá eliminarlos primero para poder borrar la familia.");
			TodoOk = false;
		} else {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			// Both outcomes write Mensaje, so a text left from an earlier call in the same Holder
			// never survives.
			Mensaje.value = "";
			TodoOk = true;
		}

		return TodoOk;
	}

	/**
	 * Removes the rows that hang off an article in five tables: tariffs, properties, the packs it
	 * owns, the supplements it owns, and its modifiers. The tm_Articulos row itself is not
	 * touched, and diferenciaciones are left to RemoveArticuloDiferenciaciones. Each table follows
	 * the same steps: select by Codigo_Articulo, delete only if the count is above zero, then
	 * refresh, close and destroy.
	 */
	public static Boolean DeleteArticulo(String Codigo, Object WindowParent) {
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");
		// The SELECT only decides whether Delete runs. With zero rows nothing is deleted, and the
		// refresh and release calls still happen.
		gds_Generico.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			// Delete takes the table, a WHERE clause with a ? placeholder, and an array holding
			// the code as its single bound value. All of the article's rows in that table go in
			// one call.
			gds_Generico.Delete("tm_TarifasArticulos", "Codigo_Articulo = ?", new String[] { Codigo });
		}
		// RefreshCursor runs whether or not a delete took place, always before the data source is
		// closed.
		gds_Generico.RefreshCursor();
		gds_Generico.CloseDataConnection();
		gds_Generico.Destroy();

		gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");
		// Property links keyed by this article go next. This is the same table
		// CanDeletePropiedadValores reads, so afterwards this article no longer blocks deleting
		// those property values.
		gds_Generico.setQuery("SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.Delete("tm_ArticulosPropiedades", "Codigo_Articulo = ?", new String[] { Codigo });
		}
		gds_Generico.RefreshCursor();
		gds_Generico.CloseDataConnection();
		gds_Generico.Destroy();

		gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");
		// Here Codigo_Articulo is the owning pack article. Rows that name this article in
		// Codigo_Pack belong to other articles and stay; CanDeleteArticulo refuses to delete an
		// article while such rows exist.
		gds_Generico.setQuery("SELECT * FROM tm_ArticulosPacks where Codigo_Articulo = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.Delete("tm_ArticulosPacks", "Codigo_Articulo = ?", new String[] { Codigo });
		}
		gds_Generico.RefreshCursor();
		gds_Generico.CloseDataConnection();
		gds_Generico.Destroy();

		gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");
		// Only supplement rows owned by this article are deleted. Rows where it is the supplement
		// of another article stay, and CanDeleteArticulo refuses on those.
		gds_Generico.setQuery("SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.Delete("tm_ArticulosSuplementos", "Codigo_Articulo = ?", new String[] { Codigo });
		}
		gds_Generico.RefreshCursor();
		gds_Generico.CloseDataConnection();
		gds_Generico.Destroy();

		gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");
		// Modifier links are the last table handled. tm_ArticulosModificadores is also the table
		// CanDeleteModificador reads, so after this step the article no longer blocks deleting its
		// modifiers.
		gds_Generico.setQuery("SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.Delete("tm_ArticulosModificadores", "Codigo_Articulo = ?", new String[] { Codigo });
		}
		gds_Generico.RefreshCursor();
		gds_Generico.CloseDataConnection();
		gds_Generico.Destroy();

		// The result is a constant true. Nothing in the method reports whether any row was
		// actually deleted.
		return true;
	}

	/**
	 * Writes Valor into the HasChildren column of the article whose Codigo matches. If no such
	 * article exists, the method only opens and closes the data source. Valor is stored as a
	 * string, in whatever form the caller uses.
	 */
	public static void SetArticuloHasChildren(String Codigo, Object WindowParent, String Valor) {
		gsGenericDataSource v_Articulos = new gsGenericDataSource(WindowParent);
		v_Articulos.setConnectionId("main");
		v_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(Codigo) + "'");
		v_Articulos.ActivateDataConnection(false);

		if (v_Articulos.GetCursor().getCursor().getCount() > 0) {
			// The cursor is moved to the first row, but Modify is given its own WHERE clause on
			// Codigo. The row it changes is chosen by that clause, not by the cursor position.
			v_Articulos.GetCursor().moveToFirst();
			// Only HasChildren is put in the ContentValues, so the update leaves every other
			// column of the row as it was.
			ContentValues CV = new ContentValues();
			CV.put("HasChildren", Valor);
			v_Articulos.Modify("tm_Articulos", CV, "Codigo=?", new String[] { Codigo });
		}

		v_Articulos.CloseDataConnection();
		v_Articulos.Destroy();
	}

	/**
	 * Upserts one tm_ArticulosDiferenciaciones row for each ListaPadre entry of article Codigo. If
	 * the entry's property already has a row, its Valor_Diferenciacion is overwritten; otherwise a
	 * new row is inserted. The property code is read from PropiedadRow's "Codigo" and the value
	 * from ValorRow's "Codigo". An empty list changes nothing, and rows whose property is absent
	 * from the list are kept.
	 */
	public static void CreateArticuloDiferenciaciones(String Codigo, Object WindowParent, ArrayList<aArticulosGeneraDiferenciaciones> ListaPadre) {
		gsGenericDataSource v_ArticulosPropiedades = new gsGenericDataSource(WindowParent);
		v_ArticulosPropiedades.setConnectionId("main");
		// The cursor is loaded once, before the loop, and every list entry scans this same result
		// set.
		v_ArticulosPropiedades.setQuery("SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Articulo = '" + pBasics.Normalize(Codigo) + "'");
		v_ArticulosPropiedades.ActivateDataConnection(false);

		for (aArticulosGeneraDiferenciaciones CAP : ListaPadre) {
			// Reset for each entry. It records whether the scan found an existing row to update,
			// which decides between Modify and Insert below.
			Boolean ENCONTRADO = false;
			// Rewinds so each entry searches all the loaded rows, not only those after the
			// previous entry's match.
			v_ArticulosPropiedades.GetCursor().moveToFirst();
			while (!v_ArticulosPropiedades.GetCursor().getCursor().isAfterLast()) {
				// The row's article code is compared as well as its property code. A row counts as
				// a match only when both equal the entry's keys.
				if (pBasics.isEquals(Codigo, v_ArticulosPropiedades.GetCursor().getCursor().getString(v_ArticulosPropiedades.GetCursor().getCursor().getColumnIndex("Codigo_Articulo")))) {
					if (pBasics.isEquals(CAP.PropiedadRow.getAsString("Codigo"), v_ArticulosPropiedades.GetCursor().getCursor().getString(v_ArticulosPropiedades.GetCursor().getCursor().getColumnIndex("Codigo_Diferenciacion")))) {
						ContentValues ROW = new ContentValues();
						ROW.put("Valor_Diferenciacion", CAP.ValorRow.getAsString("Codigo"));
						// The update is keyed on both article and property code, so the new value
						// lands in that one pair. The break ends the scan at the first match.
						v_ArticulosPropiedades.Modify("tm_ArticulosDiferenciaciones", ROW, "Codigo_Articulo = ? and Codigo_Diferenciacion = ?", new String[] { Codigo, CAP.PropiedadRow.getAsString("Codigo") });
						ENCONTRADO = true;
						break;
					} else {
						// Advancing only on a mismatch is required. Both else branches call
						// moveToNext; without them the while loop would test the same row forever.
						v_ArticulosPropiedades.GetCursor().moveToNext();
					}
				} else {
					// Covers rows whose Codigo_Articulo differs. It has the same purpose as the
					// moveToNext in the inner else branch.
					v_ArticulosPropiedades.GetCursor().moveToNext();
				}
			}

			// Example: with an existing row (A1, P1, V1) and list entries P1→V2 and P2→V3, the
			// first entry updates the row to V2. The second finds no P2 row, reaches the end of
			// the cursor with ENCONTRADO false, and inserts (A1, P2, V3).
			if (!ENCONTRADO) {
				ContentValues ROWN = new ContentValues();
				ROWN.put("Codigo_Articulo", Codigo);
				ROWN.put("Codigo_Diferenciacion", CAP.PropiedadRow.getAsString("Codigo"));
				ROWN.put("Valor_Diferenciacion", CAP.ValorRow.getAsString("Codigo"));
				v_ArticulosPropiedades.Insert("tm_ArticulosDiferenciaciones", ROWN);
			}
		}
		// Datos insertados
		v_ArticulosPropiedades.RefreshCursor();
		// The data source is released only after the whole list has been handled. The same
		// instance serves every Modify and Insert in the loop.
		v_ArticulosPropiedades.CloseDataConnection();
		v_ArticulosPropiedades.Destroy();
	}

	/**
	 * Deletes every tm_ArticulosDiferenciaciones row of the article and is the counterpart of
	 * CreateArticuloDiferenciaciones. The count check only skips the Delete call when the article
	 * has none.
	 */
	public static void RemoveArticuloDiferenciaciones(String Codigo, Object WindowParent) {
		gsGenericDataSource v_ArticulosPropiedades = new gsGenericDataSource(WindowParent);
		v_ArticulosPropiedades.setConnectionId("main");
		v_ArticulosPropiedades.setQuery("SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Articulo = '" + pBasics.Normalize(Codigo) + "'");
		v_ArticulosPropiedades.ActivateDataConnection(false);

		if (v_ArticulosPropiedades.GetCursor().getCursor().getCount() > 0) {
			v_ArticulosPropiedades.Delete("tm_ArticulosDiferenciaciones", "Codigo_Articulo = ?", new String[] { Codigo });
		}

		v_ArticulosPropiedades.RefreshCursor();
		v_ArticulosPropiedades.CloseDataConnection();
		v_ArticulosPropiedades.Destroy();
	}

	// IMPUESTOS

	public static Boolean CanDeleteImpuesto(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN IMPUESTO
		Boolean TodoOk = false;
		// A tax is refused if an article uses it as IVA, if ticket or document tax rows in main or
		// training refer to it, or if any tax lists it in one of its ten group slots. The six
		// queries run in that order, and the first hit ends the chain.
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		gds_Generico.setQuery("SELECT * FROM tm_Articulos where IVA = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Está asignado a varios artículos.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();

			gds_Generico = new gsGenericDataSource(WindowParent);
			gds_Generico.setConnectionId("main");
			// td_ImpuestosTicket rows are checked in main and then in training, with the same
			// message for both.
			gds_Generico.setQuery("SELECT * FROM td_ImpuestosTicket where Impuesto = '" + pBasics.Normalize(Codigo) + "'");
			gds_Generico.ActivateDataConnection(false);
			if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();
				Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios tickes de venta.");
				TodoOk = false;
			} else {

				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();

				gds_Generico = new gsGenericDataSource(WindowParent);
				gds_Generico.setConnectionId("training");
				gds_Generico.setQuery("SELECT * FROM td_ImpuestosTicket where Impuesto = '" + pBasics.Normalize(Codigo) + "'");
				gds_Generico.ActivateDataConnection(false);
				if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();
					Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios tickes de venta.");
					TodoOk = false;
				} else {

					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();

					gds_Generico = new gsGenericDataSource(WindowParent);
					gds_Generico.setConnectionId("main");
					// Document tax rows follow the same main-then-training pair as the ticket tax
					// rows.
					gds_Generico.setQuery("SELECT * FROM td_ImpuestosDocumento where Impuesto = '" + pBasics.Normalize(Codigo) + "'");
					gds_Generico.ActivateDataConnection(false);
					if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();
						Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios documentos.");
						TodoOk = false;
					} else {

						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();

						gds_Generico = new gsGenericDataSource(WindowParent);
						gds_Generico.setConnectionId("training");
						gds_Generico.setQuery("SELECT * FROM td_ImpuestosDocumento where Impuesto = '" + pBasics.Normalize(Codigo) + "'");
						gds_Generico.ActivateDataConnection(false);
						if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
							gds_Generico.CloseDataConnection();
							gds_Generico.Destroy();
							Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios documentos.");
							TodoOk = false;
						} else {

							gds_Generico.CloseDataConnection();
							gds_Generico.Destroy();

							gds_Generico = new gsGenericDataSource(WindowParent);
							// The group check runs on main only. It is the last of the six and is
							// reached only when the article, ticket and document checks all came
							// back empty.
							gds_Generico.setConnectionId("main");

							// Comprueba si forma parte de algún grupo de impuestos
							String Query = "SELECT * FROM tm_Impuestos where " + "ImpuestoGrupo_1 = '" + pBasics.Normalize(Codigo) + "' OR ";
							// The ten clauses are joined with OR, and each line but the last ends
							// in " OR ". For code X the WHERE clause reads ImpuestoGrupo_1 = 'X'
							// OR ... OR ImpuestoGrupo_10 = 'X', so a tax matches when X is in any
							// one of its slots.
							Query += "ImpuestoGrupo_2 = '" + pBasics.Normalize(Codigo) + "' OR ";
							Query += "ImpuestoGrupo_3 = '" + pBasics.Normalize(Codigo) + "' OR ";
							Query += "ImpuestoGrupo_4 = '" + pBasics.Normalize(Codigo) + "' OR ";
							Query += "ImpuestoGrupo_5 = '" + pBasics.Normalize(Codigo) + "' OR ";
							Query += "ImpuestoGrupo_6 = '" + pBasics.Normalize(Codigo) + "' OR ";
							Query += "ImpuestoGrupo_7 = '" + pBasics.Normalize(Codigo) + "' OR ";
							Query += "ImpuestoGrupo_8 = '" + pBasics.Normalize(Codigo) + "' OR ";
							Query += "ImpuestoGrupo_9 = '" + pBasics.Normalize(Codigo) + "' OR ";
							// The tenth clause has no trailing OR. Adding an eleventh group column
							// means appending " OR " to this line before the new clause.
							Query += "ImpuestoGrupo_10 = '" + pBasics.Normalize(Codigo) + "'";
							gds_Generico.setQuery(Query);

							gds_Generico.ActivateDataConnection(false);
							if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
								gds_Generico.CloseDataConnection();
								gds_Generico.Destroy();
								Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Forma parte de un grupo de impuestos.");
								TodoOk = false;
							} else {
								gds_Generico.CloseDataConnection();
								gds_Generico.Destroy();

								// The message is cleared only after all six queries came back
								// empty.
								Mensaje.value = "";
								TodoOk = true;
							}
						}
					}
				}
			}
		}
		return TodoOk;
	}

	// DESCUENTOS

	public static Boolean CanDeleteDescuento(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN DESCUENTO
		Boolean TodoOk = false;
		// A discount is blocked by clients or providers that have it assigned, and then by ticket
		// and document discount rows in main and training. The six queries stop at the first one
		// that finds rows.
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		gds_Generico.setQuery("SELECT * FROM tm_Clientes where Descuento = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el decuento. Está asignado a varios clientes.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();

			gds_Generico = new gsGenericDataSource(WindowParent);
			gds_Generico.setConnectionId("main");
			// Providers are checked on main only, like clients. Only the ticket and document
			// tables below are also read on training.
			gds_Generico.setQuery("SELECT * FROM tm_Proveedores where Descuento = '" + pBasics.Normalize(Codigo) + "'");
			gds_Generico.ActivateDataConnection(false);
			if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();
				Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el decuento. Está asignado a varios proveedores.");
				TodoOk = false;
			} else {

				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();

				gds_Generico = new gsGenericDataSource(WindowParent);
				gds_Generico.setConnectionId("main");
				gds_Generico.setQuery("SELECT * FROM td_DescuentosTicket where Descuento = '" + pBasics.Normalize(Codigo) + "'");
				gds_Generico.ActivateDataConnection(false);
				if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();
					Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios tickes de venta.");
					TodoOk = false;
				} else {

					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();

					// From here the training connection is consulted as well, each time right
					// after main for the same table.
					gds_Generico = new gsGenericDataSource(WindowParent);
					gds_Generico.setConnectionId("training");
					gds_Generico.setQuery("SELECT * FROM td_DescuentosTicket where Descuento = '" + pBasics.Normalize(Codigo) + "'");
					gds_Generico.ActivateDataConnection(false);
					if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();
						Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios tickes de venta.");
						TodoOk = false;
					} else {

						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();

						gds_Generico = new gsGenericDataSource(WindowParent);
						gds_Generico.setConnectionId("main");
						gds_Generico.setQuery("SELECT * FROM td_DescuentosDocumento where Descuento = '" + pBasics.Normalize(Codigo) + "'");
						gds_Generico.ActivateDataConnection(false);
						if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
							gds_Generico.CloseDataConnection();
							gds_Generico.Destroy();
							Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios documentos.");
							TodoOk = false;
						} else {

							gds_Generico.CloseDataConnection();
							gds_Generico.Destroy();

							gds_Generico = new gsGenericDataSource(WindowParent);
							gds_Generico.setConnectionId("training");
							gds_Generico.setQuery("SELECT * FROM td_DescuentosDocumento where Descuento = '" + pBasics.Normalize(Codigo) + "'");
							gds_Generico.ActivateDataConnection(false);
							if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
								gds_Generico.CloseDataConnection();
								gds_Generico.Destroy();
								Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios documentos.");
								TodoOk = false;
							} else {
								gds_Generico.CloseDataConnection();
								gds_Generico.Destroy();

								// Reached only when none of the six tables in either connection
								// refers to the discount.
								Mensaje.value = "";
								TodoOk = true;
							}
						}
					}
				}
			}
		}

		return TodoOk;
	}

	// CLIENTE

	public static Boolean CanDeleteCliente(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN CLIENTE
		Boolean TodoOk = false;
		// A client is blocked by ticket headers that name it in Cliente, and by document headers
		// of class 'AV' whose Analitica holds the client code. Each table is looked up in main and
		// then in training, four queries in all.
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		gds_Generico.setQuery("SELECT * FROM td_CabecerasTicket where Cliente = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios tickes de venta.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();

			gds_Generico = new gsGenericDataSource(WindowParent);
			gds_Generico.setConnectionId("training");
			gds_Generico.setQuery("SELECT * FROM td_CabecerasTicket where Cliente = '" + pBasics.Normalize(Codigo) + "'");
			gds_Generico.ActivateDataConnection(false);
			if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();
				Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios tickes de venta.");
				TodoOk = false;
			} else {

				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();

				gds_Generico = new gsGenericDataSource(WindowParent);
				gds_Generico.setConnectionId("main");
				// The client code is matched against Analitica, and only for documents with Clase
				// 'AV'. Documents of other classes with the same Analitica do not block deletion
				// here. CanDeleteProveedor uses the same column with classes 'PC' and 'AC'.
				gds_Generico.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = 'AV' and Analitica = '" + pBasics.Normalize(Codigo) + "'");
				gds_Generico.ActivateDataConnection(false);
				if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();
					Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios documentos.");
					TodoOk = false;
				} else {

					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();

					gds_Generico = new gsGenericDataSource(WindowParent);
					gds_Generico.setConnectionId("training");
					gds_Generico.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = 'AV' and Analitica = '" + pBasics.Normalize(Codigo) + "'");
					gds_Generico.ActivateDataConnection(false);
					if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();
						Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios documentos.");
						TodoOk = false;
					} else {
						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();

						// Empty message and true only after all four header queries found no rows.
						Mensaje.value = "";
						TodoOk = true;
					}
				}
			}
		}

		return TodoOk;
	}

	// USUARIOS

	public static Boolean CanDeleteUsuario(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN USUARIO
		Boolean TodoOk = false;
		// A user is blocked by ticket headers where it created or collected the ticket, by ticket
		// payments it created, and by document headers it created. Each of the three tables is
		// checked in main and then in training, six queries in all.
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		// Both user columns are tested in one query. A ticket created by one user and collected by
		// another blocks deleting either of them.
		gds_Generico.setQuery("SELECT * FROM td_CabecerasTicket where UsuarioCreacion = '" + pBasics.Normalize(Codigo) + "' or UsuarioCobro = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();

			gds_Generico = new gsGenericDataSource(WindowParent);
			gds_Generico.setConnectionId("training");
			gds_Generico.setQuery("SELECT * FROM td_CabecerasTicket where UsuarioCreacion = '" + pBasics.Normalize(Codigo) + "' or UsuarioCobro = '" + pBasics.Normalize(Codigo) + "'");
			gds_Generico.ActivateDataConnection(false);
			if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();
				Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
				TodoOk = false;
			} else {

				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();

				gds_Generico = new gsGenericDataSource(WindowParent);
				gds_Generico.setConnectionId("main");
				// Payment rows give the same message as the ticket headers, so the caller cannot
				// tell which of the two tables matched.
				gds_Generico.setQuery("SELECT * FROM td_CobrosTicket where UsuarioCreacion = '" + pBasics.Normalize(Codigo) + "'");
				gds_Generico.ActivateDataConnection(false);
				if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();
					Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
					TodoOk = false;
				} else {

					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();

					gds_Generico = new gsGenericDataSource(WindowParent);
					gds_Generico.setConnectionId("training");
					gds_Generico.setQuery("SELECT * FROM td_CobrosTicket where UsuarioCreacion = '" + pBasics.Normalize(Codigo) + "'");
					gds_Generico.ActivateDataConnection(false);
					if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();
						Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
						TodoOk = false;
					} else {

						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();

						gds_Generico = new gsGenericDataSource(WindowParent);
						gds_Generico.setConnectionId("main");
						// Only UsuarioCreacion is tested on document headers; no collector column
						// is part of this query.
						gds_Generico.setQuery("SELECT * FROM td_CabecerasDocumento where UsuarioCreacion = '" + pBasics.Normalize(Codigo) + "'");
						gds_Generico.ActivateDataConnection(false);
						if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
							gds_Generico.CloseDataConnection();
							gds_Generico.Destroy();
							Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios documentos.");
							TodoOk = false;
						} else {

							gds_Generico.CloseDataConnection();
							gds_Generico.Destroy();

							gds_Generico = new gsGenericDataSource(WindowParent);
							gds_Generico.setConnectionId("training");
							gds_Generico.setQuery("SELECT * FROM td_CabecerasDocumento where UsuarioCreacion = '" + pBasics.Normalize(Codigo) + "'");
							gds_Generico.ActivateDataConnection(false);
							if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
								gds_Generico.CloseDataConnection();
								gds_Generico.Destroy();
								Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios documentos.");
								TodoOk = false;
							} else {
								gds_Generico.CloseDataConnection();
								gds_Generico.Destroy();

								Mensaje.value = "";
								TodoOk = true;
							}
						}
					}
				}
			}
		}

		return TodoOk;
	}

	// MEDIOS DE PAGO

	public static Boolean CanDeleteMedioPago(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN MEDIOPAGO
		Boolean TodoOk = false;
		// A payment method is refused when td_CobrosTicket or td_MediosParte rows use it. Each
		// table is checked in main and then in training, four queries in all.
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		gds_Generico.setQuery("SELECT * FROM td_CobrosTicket where MedioPago = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el medio de pago. Se ha utilizado en varios tickes de venta.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();

			gds_Generico = new gsGenericDataSource(WindowParent);
			gds_Generico.setConnectionId("training");
			gds_Generico.setQuery("SELECT * FROM td_CobrosTicket where MedioPago = '" + pBasics.Normalize(Codigo) + "'");
			gds_Generico.ActivateDataConnection(false);
			if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();
				Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el medio de pago. Se ha utilizado en varios tickes de venta.");
				TodoOk = false;
			} else {

				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();

				gds_Generico = new gsGenericDataSource(WindowParent);
				gds_Generico.setConnectionId("main");
				// td_MediosParte is the second table, reached only when no ticket payment in
				// either connection uses the method.
				gds_Generico.setQuery("SELECT * FROM td_MediosParte where MedioPago = '" + pBasics.Normalize(Codigo) + "'");
				gds_Generico.ActivateDataConnection(false);
				if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();
					Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios partes de caja.");
					TodoOk = false;
				} else {

					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();

					gds_Generico = new gsGenericDataSource(WindowParent);
					gds_Generico.setConnectionId("training");
					gds_Generico.setQuery("SELECT * FROM td_MediosParte where MedioPago = '" + pBasics.Normalize(Codigo) + "'");
					gds_Generico.ActivateDataConnection(false);
					if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();
						Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios partes de caja.");
						TodoOk = false;
					} else {
						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();

						Mensaje.value = "";
						TodoOk = true;
					}
				}
			}
		}

		return TodoOk;
	}

	// IDIOMAS

	public static Boolean CanDeleteIdioma(Integer Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN IDIOMA
		Boolean TodoOk = false;
		// Unlike the other lookups, the code here is an Integer and is concatenated without
		// quotes, so the comparison is numeric. Codigo 3 gives "where Codigo = 3". Only
		// t0_IdiomasTextos on main is read.
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		gds_Generico.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo = " + Codigo);
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el idioma. Se ha utilizado en varias traducciones.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = "";
			TodoOk = true;
		}
		return TodoOk;
	}

	// GRUPOS DE PRODUCCION

	public static Boolean CanDeleteGrupoProduccion(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN GRUPO DE PRODUCCION
		Boolean TodoOk = false;
		// Only tm_Articulos on main is read. A production group can go once no article has it in
		// GrupoProd.
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		gds_Generico.setQuery("SELECT * FROM tm_Articulos where GrupoProd = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el Grupo de Producción. Está asignado a varios artículos.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = "";
			TodoOk = true;
		}

		return TodoOk;
	}

	// PROPIEDADES

	public static Boolean CanDeletePropiedad(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// UNA PROPIEDAD SIEMPRE SE PUEDE BORRAR
		Boolean TodoOk = true;
		// No data source is created. The message is cleared so the caller gets the same empty
		// string as after any passing check.
		Mensaje.value = "";

		return TodoOk;
	}

	// MODIFICADOR

	public static Boolean CanDeleteModificador(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN MODIFICADOR
		Boolean TodoOk = true;
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		// Any article linked to the modifier in tm_ArticulosModificadores blocks it.
		// DeleteArticulo removes those links when it deletes an article's child rows.
		gds_Generico.setQuery("SELECT * FROM tm_ArticulosModificadores where Codigo_Modificador = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el modificador. Se ha utilizado en varios artículos.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = "";

		}

		return TodoOk;
	}

	// PROVEEDORES

	public static Boolean CanDeleteProveedor(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN PROVEEDOR
		Boolean TodoOk = false;
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		// The parentheses matter because AND binds tighter than OR in SQL. Without them, every
		// 'PC' document would match whatever its Analitica. With them, only 'PC' or 'AC' documents
		// whose Analitica is this provider count.
		gds_Generico.setQuery("SELECT * FROM td_CabecerasDocumento where (Clase = 'PC' or Clase = 'AC') and Analitica = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el proveedor. Se ha utilizado en varios documentos.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();

			gds_Generico = new gsGenericDataSource(WindowParent);
			gds_Generico.setConnectionId("training");
			// The same class filter is repeated on training, so purchase documents in either
			// connection block the deletion.
			gds_Generico.setQuery("SELECT * FROM td_CabecerasDocumento where (Clase = 'PC' or Clase = 'AC') and Analitica = '" + pBasics.Normalize(Codigo) + "'");
			gds_Generico.ActivateDataConnection(false);
			if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();
				Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el proveedor. Se ha utilizado en varios documentos.");
				TodoOk = false;
			} else {

				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();

				Mensaje.value = "";
				TodoOk = true;
			}
		}

		return TodoOk;
	}

	// VALORES

	public static Boolean CanDeleteValores(String CodigoPropiedad, String CodigoValor, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN VALOR DE DIFERENCIACION
		Boolean TodoOk = true;
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		// A differentiation value is blocked when an article has a row with this property and this
		// value. Both codes must match, so the same value code under a different property does not
		// count.
		gds_Generico.setQuery("SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Diferenciacion = '" + pBasics.Normalize(CodigoPropiedad) + "' and " + "Valor_Diferenciacion = '" + pBasics.Normalize(CodigoValor) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios artículos.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = "";

		}

		return TodoOk;
	}

	// MODIFICADOR VALORES

	public static Boolean CanDeleteModificadorValores(String CodigoModificador, String CodigoValor, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN VALOR DE MODIFICADOR
		Boolean TodoOk = true;
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		// The modifier and value pair is looked up in td_LineasTicketModificadores on main. A
		// value used on tickets under a different modifier does not block this one.
		gds_Generico.setQuery("SELECT * FROM td_LineasTicketModificadores where Modificador = '" + pBasics.Normalize(CodigoModificador) + "' and " + "ModificadorValor = '" + pBasics.Normalize(CodigoValor) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios tickets.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = "";

		}

		return TodoOk;
	}

	// PACKS VALORES

	public static Boolean CanDeletePackValores(String CodigoPack, String CodigoValor, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN VALOR DE PACK
		Boolean TodoOk = true;
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		// Only CodigoValor takes part in the WHERE clause, matched against Grupo. Any
		// tm_ArticulosPacks row with that Grupo blocks the deletion, whichever pack it belongs to.
		gds_Generico.setQuery("SELECT * FROM tm_ArticulosPacks where Grupo = '" + pBasics.Normalize(CodigoValor) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios artículos.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = "";

		}

		return TodoOk;
	}

	// PACKS

	public static Boolean CanDeletePack(String CodigoPack, Object WindowParent, Holder<String> Mensaje) {

		Boolean TodoOk = true;
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		// A pack type can be removed only while no article has it in TipoPack. This is one query
		// on main.
		gds_Generico.setQuery("SELECT * FROM tm_Articulos where TipoPack = '" + pBasics.Normalize(CodigoPack) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el Tipo de Pack. Se ha utilizado en varios artículos.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = "";

		}

		return TodoOk;
	}

	// PROPIEDADES VALORES

	public static Boolean CanDeletePropiedadValores(String CodigoPropiedad, String CodigoValor, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UN VALOR DE PROPIEDAD
		Boolean TodoOk = true;
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		// Same pair rule as CanDeleteValores, applied to tm_ArticulosPropiedades with
		// Codigo_Propiedad and Valor_Propiedad. DeleteArticulo clears these rows for a deleted
		// article.
		gds_Generico.setQuery("SELECT * FROM tm_ArticulosPropiedades where Codigo_Propiedad = '" + pBasics.Normalize(CodigoPropiedad) + "' and " + "Valor_Propiedad = '" + pBasics.Normalize(CodigoValor) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios artículos.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = "";

		}

		return TodoOk;
	}

	// PUESTOS

	public static Boolean CanDeletePuesto(String Zona, String Puesto, Object WindowParent, Holder<String> Mensaje) {
		Boolean TodoOk = false;

		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		// A post is identified by zone and post together, and the query needs both to match. Post
		// 5 used in one zone does not block deleting post 5 in another zone.
		gds_Generico.setQuery("SELECT * FROM td_CabecerasTicket where Zona = '" + pBasics.Normalize(Zona) + "' and Puesto = '" + pBasics.Normalize(Puesto) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el puesto. Se ha utilizado en varios tickes de venta.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();

			gds_Generico = new gsGenericDataSource(WindowParent);
			gds_Generico.setConnectionId("training");

			// The same composite lookup is repeated on training, and a hit there gives the same
			// message.
			gds_Generico.setQuery("SELECT * FROM td_CabecerasTicket where Zona = '" + pBasics.Normalize(Zona) + "' and Puesto = '" + pBasics.Normalize(Puesto) + "'");
			gds_Generico.ActivateDataConnection(false);
			if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();
				Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar el puesto. Se ha utilizado en varios tickes de venta.");
				TodoOk = false;
			} else {
				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();
				Mensaje.value = "";
				TodoOk = true;
			}
		}

		return TodoOk;
	}

	// TARIFAS

	public static Boolean CanDeleteTarifa(String Codigo, Object WindowParent, Holder<String> Mensaje) {
		// VALIDA SI SE PUEDE BORRAR UNA TARIFA
		Boolean TodoOk = false;
		// A tariff is blocked by zones, clients and providers that have it assigned, all on main.
		// It is then blocked by ticket and document headers that used it, each in main and then in
		// training. The seven queries stop at the first one that finds rows.
		gsGenericDataSource gds_Generico = new gsGenericDataSource(WindowParent);
		gds_Generico.setConnectionId("main");

		gds_Generico.setQuery("SELECT * FROM tm_Zonas where Tarifa = '" + pBasics.Normalize(Codigo) + "'");
		gds_Generico.ActivateDataConnection(false);
		if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Está asignado a varias zonas.");
			TodoOk = false;
		} else {

			gds_Generico.CloseDataConnection();
			gds_Generico.Destroy();
			// The master tables for zones, clients and providers are read on main only, one after
			// the other.
			gds_Generico = new gsGenericDataSource(WindowParent);
			gds_Generico.setConnectionId("main");
			gds_Generico.setQuery("SELECT * FROM tm_Clientes where Tarifa = '" + pBasics.Normalize(Codigo) + "'");
			gds_Generico.ActivateDataConnection(false);
			if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();
				Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Está asignado a varios clientes.");
				TodoOk = false;
			} else {

				gds_Generico.CloseDataConnection();
				gds_Generico.Destroy();

				gds_Generico = new gsGenericDataSource(WindowParent);
				gds_Generico.setConnectionId("main");
				gds_Generico.setQuery("SELECT * FROM tm_Proveedores where Tarifa = '" + pBasics.Normalize(Codigo) + "'");
				gds_Generico.ActivateDataConnection(false);
				if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();
					Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Está asignado a varios proveedores.");
					TodoOk = false;
				} else {

					gds_Generico.CloseDataConnection();
					gds_Generico.Destroy();

					gds_Generico = new gsGenericDataSource(WindowParent);
					gds_Generico.setConnectionId("main");
					// From ticket headers on, each table is checked in main and then in training,
					// the same pattern as the other CanDelete methods.
					gds_Generico.setQuery("SELECT * FROM td_CabecerasTicket where Tarifa = '" + pBasics.Normalize(Codigo) + "'");
					gds_Generico.ActivateDataConnection(false);
					if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();
						Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios tickes de venta.");
						TodoOk = false;
					} else {

						gds_Generico.CloseDataConnection();
						gds_Generico.Destroy();

						gds_Generico = new gsGenericDataSource(WindowParent);
						gds_Generico.setConnectionId("training");
						gds_Generico.setQuery("SELECT * FROM td_CabecerasTicket where Tarifa = '" + pBasics.Normalize(Codigo) + "'");
						gds_Generico.ActivateDataConnection(false);
						if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
							gds_Generico.CloseDataConnection();
							gds_Generico.Destroy();
							Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios tickes de venta.");
							TodoOk = false;
						} else {

							gds_Generico.CloseDataConnection();
							gds_Generico.Destroy();

							gds_Generico = new gsGenericDataSource(WindowParent);
							gds_Generico.setConnectionId("main");
							gds_Generico.setQuery("SELECT * FROM td_CabecerasDocumento where Tarifa = '" + pBasics.Normalize(Codigo) + "'");
							gds_Generico.ActivateDataConnection(false);
							if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
								gds_Generico.CloseDataConnection();
								gds_Generico.Destroy();
								Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios documentos.");
								TodoOk = false;
							} else {

								gds_Generico.CloseDataConnection();
								gds_Generico.Destroy();

								gds_Generico = new gsGenericDataSource(WindowParent);
								gds_Generico.setConnectionId("training");
								gds_Generico.setQuery("SELECT * FROM td_CabecerasDocumento where Tarifa = '" + pBasics.Normalize(Codigo) + "'");
								gds_Generico.ActivateDataConnection(false);
								if (gds_Generico.GetCursor().getCursor().getCount() > 0) {
									gds_Generico.CloseDataConnection();
									gds_Generico.Destroy();
									Mensaje.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios documentos.");
									TodoOk = false;
								} else {
									gds_Generico.CloseDataConnection();
									gds_Generico.Destroy();

									// Reached only when all seven queries returned no rows.
									Mensaje.value = "";
									TodoOk = true;
								}
							}
						}
					}
				}
			}
		}

		return TodoOk;
	}
}
