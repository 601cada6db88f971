/*
 * Persistence and stock helpers for documents whose class codes PrintDocumento labels as purchase
 * orders, purchase and sales delivery notes, inventories and order proposals. A document is one
 * header row in td_CabecerasDocumento plus line, tax and discount rows keyed by class and number;
 * SaveDocumento replaces them all and GetDocumentoByCodigo rebuilds an sdDocumento from them.
 * connectionId picks the database for document and stock tables, and the cached sources opened by
 * CreateDatabaseConnections must exist before tariff pricing or last-date lookups. The Accion
 * methods pair saves and deletes with stock movements, and each movement change ends in
 * ConsolidaStock rebuilding an article's td_Stocks total.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.DocumentData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class cDocumento {

	/**
	 * Data source over the stock movements of the document being processed. The Accion methods
	 * assign it on entry (AccionDescartar only for a non-null document) and close, destroy and
	 * null it before returning, so it is null between those calls.
	 */
	private static gsGenericDataSource gds_ImputarStocks;

	/**
	 * Connection used for document, stock and sales tables. It holds "main" or "training" once
	 * CreateDatabaseConnections has run, and it starts empty so the first setConnectionId call
	 * always sees a change and opens the shared sources.
	 */
	public static String connectionId = "";
	/**
	 * The four cached master-data sources are always opened on the "main" connection whatever
	 * connectionId holds. They exist only between CreateDatabaseConnections and
	 * CloseDatabaseConnections and are null outside that window. The tariff source lists only rows
	 * with Estado 'A' ordered by Nombre. GetImporteArticulo walks this source, so its cursor
	 * position is shared with that method.
	 */
	public static gsGenericDataSource gds_Tarifas;
	public static gsGenericDataSource gds_Descuentos;
	public static gsGenericDataSource gds_Impuestos;
	public static gsGenericDataSource gds_FormasDePago;

	/**
	 * Switches between the main and training databases. When the requested id equals the current
	 * one nothing happens. Otherwise all cached sources are closed before the id changes and
	 * reopened after it, so the cached queries built from connectionId follow the new database.
	 * Example: the current id is "main" and ISTRAINING is true, so the sources close, connectionId
	 * becomes "training" and CreateDatabaseConnections runs.
	 */
	public static void setConnectionId(boolean ISTRAINING){
		String new_connection = "main";

		if (ISTRAINING) {
			new_connection = "training";
		}
		else {
			new_connection = "main";
		}

		if (!pBasics.isEquals(connectionId, new_connection)) {

			// Closing first is needed because CreateDatabaseConnections assigns new objects to the
			// static fields and does not release the old ones itself.
			CloseDatabaseConnections();

			connectionId = new_connection;

			CreateDatabaseConnections();

		}


	}

	/**
	 * Opens the four cached master-data sources and then the last-document queries. connectionId
	 * is reassigned here from cCore._TrainingUsuario, so after this call it follows that flag
	 * rather than the value a caller set just before. CreateConsultas runs last because its
	 * queries are bound to connectionId. Earlier sources are not closed here, so callers pair this
	 * with CloseDatabaseConnections, as setConnectionId does.
	 */
	public static void CreateDatabaseConnections() {
		gds_Tarifas = new gsGenericDataSource(null);
		gds_Tarifas.setConnectionId("main");
		gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre");
		gds_Tarifas.ActivateDataConnection(false);

		gds_Descuentos = new gsGenericDataSource(null);
		gds_Descuentos.setConnectionId("main");
		gds_Descuentos.setQuery("SELECT * FROM tm_Descuentos order by Codigo");
		gds_Descuentos.ActivateDataConnection(false);

		gds_Impuestos = new gsGenericDataSource(null);
		gds_Impuestos.setConnectionId("main");
		gds_Impuestos.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
		gds_Impuestos.ActivateDataConnection(false);

		gds_FormasDePago = new gsGenericDataSource(null);
		gds_FormasDePago.setConnectionId("main");
		gds_FormasDePago.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
		gds_FormasDePago.ActivateDataConnection(false);

		if (!cCore._TrainingUsuario) {
			connectionId = "main";
		}
		else {
			connectionId = "training";
		}

		CreateConsultas();
	}

	/**
	 * Each field is null-checked, so a call before creation or a second call does nothing for the
	 * missing sources. Fields are set to null afterwards, which means ReloadDatabaseConnections
	 * and the PP path of GetImporteArticulo throw NullPointerException until the sources are
	 * recreated. The last-document queries are released too, through DestroyConsultas.
	 */
	public static void CloseDatabaseConnections(){
		if (gds_Impuestos != null) {
			gds_Impuestos.CloseDataConnection();
			gds_Impuestos.Destroy();
			gds_Impuestos = null;
		}

		if (gds_Descuentos != null) {
			gds_Descuentos.CloseDataConnection();
			gds_Descuentos.Destroy();
			gds_Descuentos = null;
		}

		if (gds_Tarifas != null) {
			gds_Tarifas.CloseDataConnection();
			gds_Tarifas.Destroy();
			gds_Tarifas = null;
		}

		if (gds_FormasDePago != null) {
			gds_FormasDePago.CloseDataConnection();
			gds_FormasDePago.Destroy();
			gds_FormasDePago = null;
		}

		DestroyConsultas();
	}

	/**
	 * Re-runs the queries of all four cached sources so that changes to tariffs, discounts, taxes
	 * or payment methods become visible. It requires CreateDatabaseConnections to have run,
	 * because every field is dereferenced without a null check.
	 */
	public static void ReloadDatabaseConnections() {

		gds_Tarifas.RefreshCursor();
		gds_Descuentos.RefreshCursor();
		gds_Impuestos.RefreshCursor();
		gds_FormasDePago.RefreshCursor();
	}

	/**
	 * Lighter refresh that reloads only discounts; tariffs, taxes and payment methods keep their
	 * current cursors.
	 */
	public static void ReloadDatabaseConnectionsMini() {
		gds_Descuentos.RefreshCursor();
	}

	/**
	 * Opens a short-lived source on the main connection and returns the first matching supplier
	 * row as ContentValues, or null when no row matches. The source is closed before returning,
	 * and the copied row stays usable after the cursor is gone. The code passes through
	 * pBasics.Normalize before it is placed between quotes in the SQL text.
	 */
	public static ContentValues GetProveedorByCodigo(String codigo) {
		gsGenericDataSource gds_Proveedores = new gsGenericDataSource(null);
		gds_Proveedores.setConnectionId("main");
		gds_Proveedores.setQuery("SELECT * FROM tm_Proveedores where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Proveedores.ActivateDataConnection(false);

		ContentValues RR = null;
		if (gds_Proveedores.GetCursor().getCursor().getCount() > 0) {
			gds_Proveedores.GetCursor().moveToFirst();
			RR = pBasics.getRecord(gds_Proveedores.GetCursor().getCursor());
		}

		gds_Proveedores.CloseDataConnection();
		gds_Proveedores.Destroy();

		return RR;
	}

	/**
	 * Copies every supplier row into a new list in query order. With an empty table the loop body
	 * does not run, and an empty list is returned rather than null.
	 */
	public static ArrayList<ContentValues> GetProveedores() {
		ArrayList<ContentValues> mValues = new ArrayList<ContentValues>();

		gsGenericDataSource gds_Proveedores = new gsGenericDataSource(null);
		gds_Proveedores.setConnectionId("main");
		gds_Proveedores.setQuery("SELECT * FROM tm_Proveedores");
		gds_Proveedores.ActivateDataConnection(false);

		gds_Proveedores.GetCursor().moveToFirst();
		while (!gds_Proveedores.GetCursor().getCursor().isAfterLast()) {
			mValues.add(pBasics.getRecord(gds_Proveedores.GetCursor().getCursor()));
			gds_Proveedores.GetCursor().moveToNext();
		}

		gds_Proveedores.CloseDataConnection();
		gds_Proveedores.Destroy();

		return mValues;
	}

	/**
	 * Reads count(*) from the first row. The result stays 0 when the cursor has no row or the
	 * value is NULL.
	 */
	public static int GetNumeroProveedores() {
		gsGenericDataSource gds_Proveedores = new gsGenericDataSource(null);
		gds_Proveedores.setConnectionId("main");
		gds_Proveedores.setQuery("SELECT count(*) FROM tm_Proveedores");
		gds_Proveedores.ActivateDataConnection(false);

		int RESULT = 0;
		if (gds_Proveedores.GetCursor().getCursor().getCount() > 0) {
			gds_Proveedores.GetCursor().moveToFirst();
			if (!gds_Proveedores.GetCursor().isNull(0))
				RESULT = gds_Proveedores.GetCursor().getInt(0);
		}

		gds_Proveedores.CloseDataConnection();
		gds_Proveedores.Destroy();

		return RESULT;
	}

	/**
	 * Same lookup as GetProveedorByCodigo, run against tm_Clientes, and null when the code matches
	 * nothing. FillSpecialValues and PrintDocumento use it for AV documents.
	 */
	public static ContentValues GetClienteByCodigo(String codigo) {
		gsGenericDataSource gds_Clientes = new gsGenericDataSource(null);
		gds_Clientes.setConnectionId("main");
		gds_Clientes.setQuery("SELECT * FROM tm_Clientes where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Clientes.ActivateDataConnection(false);

		ContentValues RR = null;
		if (gds_Clientes.GetCursor().getCursor().getCount() > 0) {
			gds_Clientes.GetCursor().moveToFirst();
			RR = pBasics.getRecord(gds_Clientes.GetCursor().getCursor());
		}

		gds_Clientes.CloseDataConnection();
		gds_Clientes.Destroy();

		return RR;
	}


	/**
	 * Reads an article in read-only mode from the main connection, whatever connectionId holds.
	 * Document loading, pricing and stock methods use it to get PerteneceA, IVA2, Imagen and
	 * HasChildren. Returns null when the code is unknown.
	 */
	public static ContentValues GetArticuloByCodigo(String codigo) {
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);

		ContentValues RR = null;
		if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
			gds_Articulos.GetCursor().moveToFirst();
			RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());
		}

		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;
	}

	/**
	 * Matches on CodBarras instead of Codigo. When several articles share a barcode, only the
	 * first row the query returns is used.
	 */
	public static ContentValues GetArticuloByCodigoBarras(String codigo) {
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where CodBarras = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);

		ContentValues RR = null;
		if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
			gds_Articulos.GetCursor().moveToFirst();
			RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());
		}

		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;
	}


	/**
	 * Removes a document from the active connection. The header is matched on Clase and Codigo,
	 * and the line, tax and discount rows on CodigoClase and CodigoDocumento, all with bound
	 * parameters built from the header's class and number. Stock movements are not touched here;
	 * AccionDescartar calls BorrarStock before calling this method.
	 */
	public static void DeleteDocumento(sdDocumento documento) {

		gsGenericDataSource gds_CabeceraDocumento = new gsGenericDataSource(null);
		gds_CabeceraDocumento.setConnectionId(connectionId);
		gds_CabeceraDocumento.ActivateDataConnection(false);

		gds_CabeceraDocumento.Delete("td_CabecerasDocumento",
				"Clase = ? and Codigo = ?",
				new String[] {pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

		gsGenericDataSource gds_LineasDocumento = new gsGenericDataSource(null);
		gds_LineasDocumento.setConnectionId(connectionId);
		gds_LineasDocumento.ActivateDataConnection(false);

		gds_LineasDocumento.Delete("td_LineasDocumento",
				"CodigoClase = ? and CodigoDocumento = ?",
				new String[] {pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

		gsGenericDataSource gds_ImpuestosDocumento = new gsGenericDataSource(null);
		gds_ImpuestosDocumento.setConnectionId(connectionId);
		gds_ImpuestosDocumento.ActivateDataConnection(false);

		gds_ImpuestosDocumento.Delete("td_ImpuestosDocumento",
				"CodigoClase = ? and CodigoDocumento = ?",
				new String[] {pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

		gsGenericDataSource gds_DescuentosDocumento = new gsGenericDataSource(null);
		gds_DescuentosDocumento.setConnectionId(connectionId);
		gds_DescuentosDocumento.ActivateDataConnection(false);

		gds_DescuentosDocumento.Delete("td_DescuentosDocumento",
				"CodigoClase = ? and CodigoDocumento = ?",
				new String[] {pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

		gds_CabeceraDocumento.CloseDataConnection();
		gds_CabeceraDocumento.Destroy();

		gds_LineasDocumento.CloseDataConnection();
		gds_LineasDocumento.Destroy();

		gds_ImpuestosDocumento.CloseDataConnection();
		gds_ImpuestosDocumento.Destroy();

		gds_DescuentosDocumento.CloseDataConnection();
		gds_DescuentosDocumento.Destroy();

	}

	/**
	 * Writes a document to the active connection. It first deletes the stored header, lines, taxes
	 * and discounts, then inserts the in-memory versions, so rows removed from the document in
	 * memory do not survive in the tables. Returns true on success. On any exception the error is
	 * shown through cCore.ShowMessage, the insert-phase sources are closed and false is returned.
	 */
	public static boolean SaveDocumento(sdDocumento documento) {
		boolean RR;
		gsGenericDataSource gds_CabeceraDocumento = null;
		gsGenericDataSource gds_LineasDocumento = null;
		gsGenericDataSource gds_ImpuestosDocumento = null;
		gsGenericDataSource gds_DescuentosDocumento = null;

		try {

			// Each of the four deletes uses its own short-lived source, opened and destroyed in
			// turn. These are separate from the four sources that run the inserts below.
			gsGenericDataSource gds_Temporal = new gsGenericDataSource(null);
			gds_Temporal = new gsGenericDataSource(null);
			gds_Temporal.setConnectionId(connectionId);
			gds_Temporal.ActivateDataConnection(false);

			gds_Temporal.Delete("td_CabecerasDocumento",
					"Clase = ? and Codigo = ?",
					new String[] {pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

			gds_Temporal.CloseDataConnection();
			gds_Temporal.Destroy();

			gds_Temporal = new gsGenericDataSource(null);
			gds_Temporal.setConnectionId(connectionId);
			gds_Temporal.ActivateDataConnection(false);

			gds_Temporal.Delete("td_LineasDocumento", 
					"CodigoClase = ? and CodigoDocumento = ?", 
					new String[] {pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

			gds_Temporal.CloseDataConnection();
			gds_Temporal.Destroy();

			gds_Temporal = new gsGenericDataSource(null);
			gds_Temporal.setConnectionId(connectionId);
			gds_Temporal.ActivateDataConnection(false);

			gds_Temporal.Delete("td_ImpuestosDocumento", 
					"CodigoClase = ? and CodigoDocumento = ?", 
					new String[] {pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});
			gds_Temporal.CloseDataConnection();
			gds_Temporal.Destroy();

			gds_Temporal = new gsGenericDataSource(null);
			gds_Temporal.setConnectionId(connectionId);
			gds_Temporal.ActivateDataConnection(false);

			gds_Temporal.Delete("td_DescuentosDocumento", 
					"CodigoClase = ? and CodigoDocumento = ?", 
					new String[] {pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});

			gds_Temporal.CloseDataConnection();
			gds_Temporal.Destroy();

			// These queries run after the deletes, so they read the state those deletes left. Only
			// the header source's result is used, to choose between insert and modify below.
			gds_CabeceraDocumento = new gsGenericDataSource(null);
			gds_CabeceraDocumento.setConnectionId(connectionId);
			gds_CabeceraDocumento.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(documento.GetCabecera().getClase()) + "' and Codigo = " + documento.GetCabecera().getNumDocumento());
			gds_CabeceraDocumento.ActivateDataConnection(false);

			gds_LineasDocumento = new gsGenericDataSource(null);
			gds_LineasDocumento.setConnectionId(connectionId);
			gds_LineasDocumento.setQuery("SELECT * FROM td_LineasDocumento where CodigoClase = '" + pBasics.Normalize(documento.GetCabecera().getClase()) + "' and CodigoDocumento = " + documento.GetCabecera().getNumDocumento());
			gds_LineasDocumento.ActivateDataConnection(false);

			gds_ImpuestosDocumento = new gsGenericDataSource(null);
			gds_ImpuestosDocumento.setConnectionId(connectionId);
			gds_ImpuestosDocumento.setQuery("SELECT * FROM td_ImpuestosDocumento where CodigoClase = '" + pBasics.Normalize(documento.GetCabecera().getClase()) + "' and CodigoDocumento = " + documento.GetCabecera().getNumDocumento());
			gds_ImpuestosDocumento.ActivateDataConnection(false);

			gds_DescuentosDocumento = new gsGenericDataSource(null);
			gds_DescuentosDocumento.setConnectionId(connectionId);
			gds_DescuentosDocumento.setQuery("SELECT * FROM td_DescuentosDocumento where CodigoClase = '" + pBasics.Normalize(documento.GetCabecera().getClase()) + "' and CodigoDocumento = " + documento.GetCabecera().getNumDocumento());
			gds_DescuentosDocumento.ActivateDataConnection(false);

			boolean NewRecord = false;

			// When getRecord returns null, the header is inserted as a new row. Otherwise the
			// fetched row is overwritten with the document's values and written back with Modify,
			// keyed on Clase and Codigo.
			gds_CabeceraDocumento.GetCursor().moveToFirst();
			ContentValues ROW = pBasics.getRecord(gds_CabeceraDocumento.GetCursor().getCursor());
			if (ROW == null) {
				NewRecord = true;
				ROW = new ContentValues();
			}

			// Every listed header column is taken from the in-memory header, so a fetched row only
			// keeps its own values for columns not set here.
			ROW.put("Clase", documento.GetCabecera().getClase());
			ROW.put("Codigo", documento.GetCabecera().getNumDocumento());
			ROW.put("CodigoFiscal", documento.GetCabecera().getNumfiscal());
			ROW.put("FechaCreacion", documento.GetCabecera().getFechaCreacion());
			ROW.put("UsuarioCreacion", documento.GetCabecera().getUsuarioCreacion());
			ROW.put("Importe", documento.GetCabecera().getImporte());
			ROW.put("Bruto", documento.GetCabecera().getImporte_Bruto());
			ROW.put("Descuento", documento.GetCabecera().getImporte_Descuentos());
			ROW.put("BaseImponible", documento.GetCabecera().getBaseImponible());
			ROW.put("Impuestos", documento.GetCabecera().getImpuestos());
			ROW.put("Tarifa", documento.GetCabecera().getTarifa());
			ROW.put("Analitica", documento.GetCabecera().getAnalitica());
			ROW.put("Estado", documento.GetCabecera().getEstado());

			if (NewRecord) {
				gds_CabeceraDocumento.Insert("td_CabecerasDocumento", ROW);
			}
			else {
				gds_CabeceraDocumento.Modify("td_CabecerasDocumento", ROW, "Clase = ? and Codigo = ?", new String[] {pBasics.Normalize(documento.GetCabecera().getClase()), String.valueOf(documento.GetCabecera().getNumDocumento())});
			}

			// Line inserts run inside one transaction on the lines source, committed after the
			// last line. The tax and discount loops below do the same on their own sources.
			gds_LineasDocumento.StartTransaction();
			for (sdDocumentoLinea TL : documento.GetLineasDocumento()) {
				ContentValues ROWL = new ContentValues();

				ROWL.put("CodigoClase", documento.GetCabecera().getClase());
				ROWL.put("CodigoDocumento", documento.GetCabecera().getNumDocumento());
				ROWL.put("Linea", TL.getLinea());
				ROWL.put("FechaCreacion", TL.getFechaCreacion());
				ROWL.put("UsuarioCreacion", TL.getUsuarioCreacion());
				ROWL.put("Articulo", TL.getCodigoArticulo());
				ROWL.put("Nombre", TL.getNombreArticulo());
				ROWL.put("Unidades", TL.getUnidades());
				ROWL.put("ImporteUnitario", TL.getImporteArticulo());
				ROWL.put("ImporteTotal", TL.getImporteTotal());
				ROWL.put("PorcentajeDescuento", TL.getPorcentajeDescuento());
				ROWL.put("Impuesto", TL.getCodigoImpuesto());
				ROWL.put("PorcentajeIVA", TL.getPorcentajeIva());
				ROWL.put("PorcentajeRECARGO", TL.getPorcentajeRecargo());
				ROWL.put("Tarifa", TL.getTarifa());

				// When the header state is "D", every line is stored as "D" whatever its own
				// state; otherwise each line keeps its state. PrintDocumento skips "D" lines, and
				// the stock methods only use lines in state "A".
				if (!pBasics.isEquals(documento.GetCabecera().getEstado(), "D"))
					ROWL.put("Estado", TL.getEstado());
				else
					ROWL.put("Estado", "D");

				gds_LineasDocumento.Insert("td_LineasDocumento", ROWL);
			}
			gds_LineasDocumento.CommitTransaction();

			gds_ImpuestosDocumento.StartTransaction();
			for (sdDocumentoImpuesto TI : documento.GetImpuestosDocumento()) {

				ContentValues ROWI = new ContentValues();
				ROWI.put("CodigoClase", documento.GetCabecera().getClase());
				ROWI.put("CodigoDocumento", documento.GetCabecera().getNumDocumento());
				// LineaImpuesto is the entry's position found by indexOf on the same list, so the
				// first entry found is stored as 0 and the next as 1. GetDocumentoByCodigo reads
				// the entries back ordered by this column.
				ROWI.put("LineaImpuesto", documento.GetImpuestosDocumento().indexOf(TI));
				ROWI.put("Impuesto", TI.getCodigo_Impuesto());
				ROWI.put("BaseCalculo", TI.getBase_Imponible());
				ROWI.put("ImporteCuota", TI.getCuota());
				ROWI.put("ImporteRecargo", TI.getRecargo());

				gds_ImpuestosDocumento.Insert("td_ImpuestosDocumento", ROWI);
			}
			gds_ImpuestosDocumento.CommitTransaction();

			gds_DescuentosDocumento.StartTransaction();
			for (sdDocumentoDto TD : documento.GetDtosDocumento()) {

				ContentValues ROWD = new ContentValues();
				ROWD.put("CodigoClase", documento.GetCabecera().getClase());
				ROWD.put("CodigoDocumento", documento.GetCabecera().getNumDocumento());
				// LineaDescuento follows the same position rule. The stored number is not taken
				// from the entry's own getLinea.
				ROWD.put("LineaDescuento", documento.GetDtosDocumento().indexOf(TD));
				ROWD.put("Descuento", TD.getDescuento());
				ROWD.put("Tipo", TD.getTipo());
				ROWD.put("Percent", TD.getDescuento_Percent());
				ROWD.put("Importe", TD.getDescuento_Importe());

				gds_DescuentosDocumento.Insert("td_DescuentosDocumento", ROWD);
			}
			gds_DescuentosDocumento.CommitTransaction();

			gds_CabeceraDocumento.CloseDataConnection();
			gds_CabeceraDocumento.Destroy();
			gds_LineasDocumento.CloseDataConnection();
			gds_LineasDocumento.Destroy();
			gds_ImpuestosDocumento.CloseDataConnection();
			gds_ImpuestosDocumento.Destroy();
			gds_DescuentosDocumento.CloseDataConnection();
			gds_DescuentosDocumento.Destroy();

			RR = true;
		}
		catch (Exception E) {
			// NullPointerException gets a fixed text because its getMessage can be null. Other
			// exceptions show their own message, and both cases include the stack trace.
			if (E instanceof java.lang.NullPointerException)
				cCore.ShowMessage(pEnum.MensajeKind.Error, "Null pointer exception", E.getStackTrace(), cCore.context);
			else
				cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);

			RR = false;
			// Only the insert-phase sources are closed here. Each one is still null if the failure
			// happened before it was created.
			if (gds_CabeceraDocumento != null) { gds_CabeceraDocumento.CloseDataConnection(); gds_CabeceraDocumento.Destroy(); }
			if (gds_LineasDocumento != null) { gds_LineasDocumento.CloseDataConnection(); gds_LineasDocumento.Destroy(); }
			if (gds_ImpuestosDocumento != null) { gds_ImpuestosDocumento.CloseDataConnection(); gds_ImpuestosDocumento.Destroy(); }
			if (gds_DescuentosDocumento != null) { gds_DescuentosDocumento.CloseDataConnection(); gds_DescuentosDocumento.Destroy(); }
		}

		return RR;

	}

	/**
	 * Rebuilds an sdDocumento from the active connection: the header, lines ordered by Linea,
	 * taxes ordered by LineaImpuesto and discounts ordered by LineaDescuento. Returns null when
	 * the header does not exist or any exception occurs. The document is frozen while it is filled
	 * and unfrozen only after FillSpecialValues has added user, partner and discount names.
	 * BorrarStock and AcumularStock call this to read the stored version instead of the in-memory
	 * one.
	 */
	public static sdDocumento GetDocumentoByCodigo(String Clase, Integer codigo){
		sdDocumento RR;

		try {
			gsGenericDataSource gds_CabeceraDocumento = new gsGenericDataSource(null);
			gds_CabeceraDocumento.setConnectionId(connectionId);
			gds_CabeceraDocumento.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(Clase) + "' and Codigo = " + codigo);
			gds_CabeceraDocumento.ActivateDataConnection(false);

			gsGenericDataSource gds_LineasDocumento;
			// For the "main" connection, the article image and parent code come from a LEFT OUTER
			// JOIN with tm_Articulos, so lines whose article no longer exists still load with null
			// values. On other connections only line columns are read, and each article is fetched
			// below through GetArticuloByCodigo, which reads the main connection.
			if(connectionId == "main")
			{
				gds_LineasDocumento = new gsGenericDataSource(null);
				gds_LineasDocumento.setConnectionId(connectionId);
				gds_LineasDocumento.setQuery("SELECT LD.*, AR.Imagen, AR.PerteneceA FROM td_LineasDocumento LD LEFT OUTER JOIN tm_Articulos AR on Codigo=Articulo where CodigoClase = '" + pBasics.Normalize(Clase) + "' and CodigoDocumento = " + codigo + " order by Linea");
				gds_LineasDocumento.ActivateDataConnection(false);
			}
			else
			{
				gds_LineasDocumento = new gsGenericDataSource(null);
				gds_LineasDocumento.setConnectionId(connectionId);
				gds_LineasDocumento.setQuery("SELECT LD.* FROM td_LineasDocumento LD where CodigoClase = '" + pBasics.Normalize(Clase) + "' and CodigoDocumento = " + codigo + " order by Linea");
				gds_LineasDocumento.ActivateDataConnection(false);
			}

			gsGenericDataSource gds_ImpuestosDocumento = new gsGenericDataSource(null);
			gds_ImpuestosDocumento.setConnectionId(connectionId);
			gds_ImpuestosDocumento.setQuery("SELECT * FROM td_ImpuestosDocumento where CodigoClase = '" + pBasics.Normalize(Clase) + "' and CodigoDocumento = " + codigo + " order by LineaImpuesto");
			gds_ImpuestosDocumento.ActivateDataConnection(false);

			gsGenericDataSource gds_DescuentosDocumento = new gsGenericDataSource(null);
			gds_DescuentosDocumento.setConnectionId(connectionId);
			gds_DescuentosDocumento.setQuery("SELECT * FROM td_DescuentosDocumento where CodigoClase = '" + pBasics.Normalize(Clase) + "' and CodigoDocumento = " + codigo + " order by LineaDescuento");
			gds_DescuentosDocumento.ActivateDataConnection(false);

			// With no header, all four sources are closed and null is returned, even if line, tax
			// or discount rows exist for the same key.
			if (gds_CabeceraDocumento.GetCursor().getCount() <= 0) {
				RR = null;
				gds_CabeceraDocumento.CloseDataConnection();
				gds_CabeceraDocumento.Destroy();
				gds_LineasDocumento.CloseDataConnection();
				gds_LineasDocumento.Destroy();
				gds_ImpuestosDocumento.CloseDataConnection();
				gds_ImpuestosDocumento.Destroy();
				gds_DescuentosDocumento.CloseDataConnection();
				gds_DescuentosDocumento.Destroy();
			}
			else {
				gds_CabeceraDocumento.GetCursor().moveToFirst();
				ContentValues ROW = pBasics.getRecord(gds_CabeceraDocumento.GetCursor().getCursor());

				if (ROW == null) {
					RR = null;
				}
				else {
					RR = new sdDocumento();
					RR.Freeze();

					RR.GetCabecera().setClase(ROW.getAsString("Clase"));
					RR.GetCabecera().setNumDocumento(ROW.getAsInteger("Codigo"));
					RR.GetCabecera().setNumfiscal(ROW.getAsInteger("CodigoFiscal"));
					RR.GetCabecera().setFechaCreacion(ROW.getAsString("FechaCreacion"));
					RR.GetCabecera().setUsuarioCreacion(ROW.getAsString("UsuarioCreacion"));
					RR.GetCabecera().setImporte(ROW.getAsFloat("Importe"));
					RR.GetCabecera().setImporte_Bruto(ROW.getAsFloat("Bruto"));
					RR.GetCabecera().setImporte_Descuentos(ROW.getAsFloat("Descuento"));
					RR.GetCabecera().setBaseImponible(ROW.getAsFloat("BaseImponible"));
					RR.GetCabecera().setImpuestos(ROW.getAsFloat("Impuestos"));
					RR.GetCabecera().setTarifa(ROW.getAsString("Tarifa"));
					RR.GetCabecera().setAnalitica(ROW.getAsString("Analitica"));
					RR.GetCabecera().setEstado(ROW.getAsString("Estado"));


					gds_LineasDocumento.GetCursor().moveToFirst();
					while (!gds_LineasDocumento.GetCursor().getCursor().isAfterLast()) {
						ROW = pBasics.getRecord(gds_LineasDocumento.GetCursor().getCursor());

						// Each line row creates a new sdDocumentoLinea through AddLineaDocumento
						// before its fields are set, so the document's line order follows the
						// Linea ordering of the query.
						sdDocumentoLinea TL = RR.AddLineaDocumento();
						TL.setLinea(ROW.getAsInteger("Linea"));
						TL.setFechaCreacion(ROW.getAsString("FechaCreacion"));
						TL.setCodigoArticulo(ROW.getAsString("Articulo"));
						TL.setNombreArticulo(ROW.getAsString("Nombre"));
						TL.setUsuarioCreacion(ROW.getAsString("UsuarioCreacion"));
						TL.setUnidades(ROW.getAsFloat("Unidades"));
						TL.setImporteArticulo(ROW.getAsFloat("ImporteUnitario"));
						TL.setImporteTotal(ROW.getAsFloat("ImporteTotal"));
						TL.setPorcentajeDescuento(ROW.getAsFloat("PorcentajeDescuento"));
						TL.setCodigoImpuesto(ROW.getAsString("Impuesto"));
						TL.setPorcentajeIva(ROW.getAsFloat("PorcentajeIVA"));
						TL.setPorcentajeRecargo(ROW.getAsFloat("PorcentajeRECARGO"));
						TL.setTarifa(ROW.getAsString("Tarifa"));
						TL.setEstado(ROW.getAsString("Estado"));

						if(connectionId == "main")
						{
							TL.ArticuloPertenece = ROW.getAsString("PerteneceA");
							TL.setImagenArticulo(ROW.getAsByteArray("Imagen"));
						}
						else
						{
							// Runs one extra article query per line on this path. When the article
							// is missing, the image and ArticuloPertenece are left unset.
							ContentValues RR_2 = cDocumento.GetArticuloByCodigo(TL.getCodigoArticulo());

							if (RR_2 != null) {

								TL.setImagenArticulo(RR_2.getAsByteArray("Imagen"));

								TL.ArticuloPertenece = RR_2.getAsString("PerteneceA");
							}
						}

						gds_LineasDocumento.GetCursor().moveToNext();
					}

					gds_ImpuestosDocumento.GetCursor().moveToFirst();
					while (!gds_ImpuestosDocumento.GetCursor().getCursor().isAfterLast()) {
						ROW = pBasics.getRecord(gds_ImpuestosDocumento.GetCursor().getCursor());

						sdDocumentoImpuesto TI = RR.AddImpuestoDocumento();
						TI.setLinea(ROW.getAsInteger("LineaImpuesto"));
						TI.setCodigo_Impuesto(ROW.getAsString("Impuesto"));
						TI.setBase_Imponible(ROW.getAsFloat("BaseCalculo"));
						TI.setCuota(ROW.getAsFloat("ImporteCuota"));
						TI.setRecargo(ROW.getAsFloat("ImporteRecargo"));

						gds_ImpuestosDocumento.GetCursor().moveToNext();
					}

					gds_DescuentosDocumento.GetCursor().moveToFirst();
					while (!gds_DescuentosDocumento.GetCursor().getCursor().isAfterLast()) {
						ROW = pBasics.getRecord(gds_DescuentosDocumento.GetCursor().getCursor());

						sdDocumentoDto TD = RR.AddDtoDocumento();
						TD.setLinea(ROW.getAsInteger("LineaDescuento"));
						TD.setDescuento(ROW.getAsString("Descuento"));
						TD.setTipo(ROW.getAsString("Tipo"));
						TD.setDescuento_Percent(ROW.getAsFloat("Percent"));
						TD.setDescuento_Importe(ROW.getAsFloat("Importe"));

						gds_DescuentosDocumento.GetCursor().moveToNext();
					}

					gds_CabeceraDocumento.CloseDataConnection();
					gds_CabeceraDocumento.Destroy();
					gds_LineasDocumento.CloseDataConnection();
					gds_LineasDocumento.Destroy();
					gds_ImpuestosDocumento.CloseDataConnection();
					gds_ImpuestosDocumento.Destroy();
					gds_DescuentosDocumento.CloseDataConnection();
					gds_DescuentosDocumento.Destroy();

					// The sources are closed before FillSpecialValues runs, because that method
					// opens its own lookups for the user, supplier or client, and discount names.
					FillSpecialValues(RR);

					RR.UnFreeze();
				}
			}
		}
		catch (Exception E) {
			// Same reporting as in SaveDocumento. Because the result is then null, callers see the
			// same value for a failure as for a missing document.
			if (E instanceof java.lang.NullPointerException)
				cCore.ShowMessage(pEnum.MensajeKind.Error, "Null pointer exception", E.getStackTrace(), cCore.context);
			else
				cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);

			RR = null;
		}

		return RR;
	}

	/**
	 * Takes the document number from the first header whose CodigoFiscal matches for the class,
	 * closes that source and loads the full document through GetDocumentoByCodigo. Returns null
	 * when nothing matches. The fiscal number is written as a quoted literal, so 17 appears as
	 * '17' in the SQL text.
	 */
	public static sdDocumento GetDocumentoByFiscal(String Clase, Integer codigo) {
		sdDocumento RR = null;

		gsGenericDataSource gds_CabeceraDocumento = new gsGenericDataSource(null);
		gds_CabeceraDocumento.setConnectionId(connectionId);
		gds_CabeceraDocumento.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(Clase) + "' and CodigoFiscal = '" +  codigo + "'");
		gds_CabeceraDocumento.ActivateDataConnection(false);

		if (gds_CabeceraDocumento.GetCursor().getCursor().getCount() > 0) {
			gds_CabeceraDocumento.GetCursor().moveToFirst();
			Integer numeroDocumento = gds_CabeceraDocumento.GetCursor().getInt("Codigo");
			gds_CabeceraDocumento.CloseDataConnection();
			gds_CabeceraDocumento.Destroy();

			RR = GetDocumentoByCodigo(Clase, numeroDocumento);
		}
		else {
			gds_CabeceraDocumento.CloseDataConnection();
			gds_CabeceraDocumento.Destroy();
		}

		return RR;

	}

	/**
	 * Adds display values that are not stored in the document tables: the creator's name and photo
	 * from the users lookup, and the analitica name from suppliers for PC and AC or from clients
	 * for AV. It also fills each discount's name. A lookup that returns null leaves the matching
	 * field unset, and other classes get no analitica name.
	 */
	private static void FillSpecialValues(sdDocumento Documento) {

		ContentValues CVUSUARIO = cTicket.GetUsuarioByCodigo(Documento.GetCabecera().getUsuarioCreacion());
		if (CVUSUARIO != null) {
			Documento.GetCabecera().setUsuarioCreacion_Nombre(CVUSUARIO.getAsString("Nombre"));
			Documento.GetCabecera().setUsuarioCreacion_Foto(CVUSUARIO.getAsByteArray("Imagen"));
		}

		if (pBasics.isEquals(Documento.GetCabecera().getClase(), "PC") || pBasics.isEquals(Documento.GetCabecera().getClase(), "AC")) {
            ContentValues PROVEEDOR = cDocumento.GetProveedorByCodigo(Documento.GetCabecera().getAnalitica());
			if (PROVEEDOR != null) {
				Documento.GetCabecera().setAnalitica_Nombre(PROVEEDOR.getAsString("Nombre"));
			}
		}

		if (pBasics.isEquals(Documento.GetCabecera().getClase(), "AV")) {
            ContentValues CLIENTE = cDocumento.GetClienteByCodigo(Documento.GetCabecera().getAnalitica());
			if (CLIENTE != null) {
				Documento.GetCabecera().setAnalitica_Nombre(CLIENTE.getAsString("Nombre"));
			}
		}

		for (sdDocumentoDto TD : Documento.GetDtosDocumento()) {
            ContentValues ROW = cTicket.GetDescuentoByCodigo(TD.getDescuento());
			if (ROW != null) {
				TD.setDescuento_Nombre(ROW.getAsString("Nombre"));
			}
		}
	}

	/**
	 * Proposes the next number for a class as the current maximum Codigo plus one. When the class
	 * has no documents, max returns NULL, numero stays 0 and the result is 1. With a maximum of 41
	 * the result is 42.
	 */
	public static Integer NextDocumento(String Clase) {

		gsGenericDataSource gds_CabeceraDocumento = new gsGenericDataSource(null);
		gds_CabeceraDocumento.setConnectionId(connectionId);
		gds_CabeceraDocumento.setQuery("SELECT max(Codigo) FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(Clase) + "'");
		gds_CabeceraDocumento.ActivateDataConnection(false);

		Integer numero = 0;

		if (gds_CabeceraDocumento.GetCursor().getCursor().getCount() > 0) {
			gds_CabeceraDocumento.GetCursor().moveToFirst();
			if (gds_CabeceraDocumento.GetCursor().isNull(0)) {
				numero = 0;
			}
			else {
				numero = gds_CabeceraDocumento.GetCursor().getInt(0);
			}
		}

		numero++;
		gds_CabeceraDocumento.CloseDataConnection();
		gds_CabeceraDocumento.Destroy();
		return numero;
	}

	/**
	 * Same computation over CodigoFiscal, so fiscal numbering for a class is independent of
	 * document numbering. A class whose highest fiscal number is 9 gets 10 even if its highest
	 * Codigo is 30.
	 */
	public static Integer NextFiscal(String Clase) {

		gsGenericDataSource gds_CabeceraDocumento = new gsGenericDataSource(null);
		gds_CabeceraDocumento.setConnectionId(connectionId);
		gds_CabeceraDocumento.setQuery("SELECT max(CodigoFiscal) FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(Clase) + "'");
		gds_CabeceraDocumento.ActivateDataConnection(false);

		Integer numero = 0;

		if (gds_CabeceraDocumento.GetCursor().getCursor().getCount() > 0) {
			gds_CabeceraDocumento.GetCursor().moveToFirst();
			if (gds_CabeceraDocumento.GetCursor().isNull(0)) {
				numero = 0;
			}
			else {
				numero = gds_CabeceraDocumento.GetCursor().getInt(0);
			}
		}

		numero++;
		gds_CabeceraDocumento.CloseDataConnection();
		gds_CabeceraDocumento.Destroy();
		return numero;
	}

	/**
	 * Builds a DocumentData from the company row, the document header, its lines, its taxes and
	 * its partner, then prints it with the Documento.xml template. The character table and
	 * template are loaded whether or not a printer is configured. The engine only sends data when
	 * dDevices.LoadDevicePRT returns a device, and the printer-initialized flag is set afterwards
	 * in both cases. IOException from opening assets propagates to the caller.
	 */
	public static void PrintDocumento(sdDocumento Documento, int TipoDocumento) throws IOException {

		gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
		gds_Empresa.setConnectionId("main");
		gds_Empresa.setQuery("SELECT * from t0_Empresa");
		gds_Empresa.ActivateDataConnection(false);

		// CurrentEmpresa is the cursor owned by gds_Empresa, so gds_Empresa is closed only at the
		// end of the method, after every read. With no company row, the company fields, number,
		// date and time are skipped and only the non-free-header flags are set.
		Cursor CurrentEmpresa = null;
		if (gds_Empresa.GetCursor().getCursor().getCount() > 0) {
			gds_Empresa.GetCursor().moveToFirst();
			CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
		}

		String PruebaReceipt = "PruebaReceipt";
        TemplateManager templateManager = new TemplateManager();

		// Without a configured printer the bundled character table asset is used; otherwise the
		// device names its own table. constructPath also receives the device, possibly null, and
		// the region prefix from cTicket to choose the template asset.
		gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
		if (DevicePRT == null) {

			templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));

		} else {

			templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
		}

		templateManager.DevicePRT = DevicePRT;

		templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Documento.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);

		DocumentData receipt = new DocumentData();

		receipt.BetType = "multiple";

		if (CurrentEmpresa != null) {

			// Before the printer is marked initialized, the logo bytes are attached and the flag
			// follows whether the blob is non-null. Once it is initialized, no bytes are sent and
			// the flag only reflects whether the Imagen column holds a value. A device that
			// disables logo printing overrides both cases to no logo.
			if ( !cTicket.getPRINTERINITIALIZED(DevicePRT) ) {
				receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
				receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
			}
			else {
				receipt.Logotipo = null;
				receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
			}

			if (DevicePRT != null && !DevicePRT.Get_Command_PrintLogotipo()){
				receipt.Logotipo = null;
				receipt.cargar_logotipo = "No";
			}

			// When UsaCabeceraLibre is "S", the header comes from the free-text CabeceraLibre
			// split by StringToArrayList, with one AddCabecera call per entry. Otherwise the
			// company's fiscal and contact fields are used. The ISCABECERALIBRE and
			// ISNOTCABECERALIBRE flags are always set as complements, one Yes and the other No.
			String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
			if (pBasics.isEquals(FormatoCabecera, "S")) {
				receipt.ISCABECERALIBRE = "Yes";
				receipt.ISNOTCABECERALIBRE = "No";

				for (String sCAB : pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")))) {
					receipt.AddCabecera(sCAB);
				}
			}
			else
			{
				receipt.ISCABECERALIBRE = "No";
				receipt.ISNOTCABECERALIBRE = "Yes";

				receipt.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal"));
				receipt.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));
				receipt.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion"));
				receipt.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));
				receipt.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal"));
				receipt.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia"));
				receipt.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono"));
				receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));
				receipt.Email = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email"));

				// The NIF line is added only when the region configuration enables it, prefixed by
				// the translated label; otherwise it is empty.
				if (gsRegionData.GetConfigBoolean("NIF")) {
					receipt.NIF = cCore.getMasterLanguageString("NIF:") + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
				} else {
					receipt.NIF = "";
				}
			}

			receipt.NumFactura = cCore.dFormat.format(Documento.GetCabecera().getNumDocumento().doubleValue());

			// A creation date that fails to parse prints the current date and time instead of
			// aborting the print.
			try {
				receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(Documento.GetCabecera().getFechaCreacion()));
			}
			catch(Exception e) {
				receipt.Fecha = pBasics.getStringFromDate(new Date());
			}

			try {
				receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(Documento.GetCabecera().getFechaCreacion()));
			}
			catch(Exception e) {
				receipt.Hora = pBasics.getStringFromTime(new Date());
			}

			receipt.Empleado = "";
		}
		else {
			receipt.ISCABECERALIBRE = "No";
			receipt.ISNOTCABECERALIBRE = "Yes";
		}


		// Class labels are translated strings chosen by class code. A code not listed leaves
		// receipt.Class at its default.
		receipt.label_articulos = cCore.getMasterLanguageString("Artículos:");
		if (pBasics.isEquals(Documento.GetCabecera().getClase(), "PC"))
			receipt.Class = cCore.getMasterLanguageString("Pedido Compra:");
		if (pBasics.isEquals(Documento.GetCabecera().getClase(), "AC"))
			receipt.Class = cCore.getMasterLanguageString("Albarán Compra:");
		if (pBasics.isEquals(Documento.GetCabecera().getClase(), "AV"))
			receipt.Class = cCore.getMasterLanguageString("Albarán Venta:");
		if (pBasics.isEquals(Documento.GetCabecera().getClase(), "IN"))
			receipt.Class = cCore.getMasterLanguageString("Inventario:");
		if (pBasics.isEquals(Documento.GetCabecera().getClase(), "PP"))
			receipt.Class = cCore.getMasterLanguageString("Propuesta Pedido:");

        // Discount totals come from the header. The printed label uses only the first discount's
        // name, which FillSpecialValues fills when the document is loaded.
        if (Documento.GetDtosDocumento().size() > 0) {
            receipt.imprimir_descuento = "Yes";

			receipt.total_subtotal = Documento.GetCabecera().getImporte_Bruto();
			receipt.total_descuento = Documento.GetCabecera().getImporte_Descuentos();
			receipt.label_descuento = Documento.GetDtosDocumento().get(0).getDescuento_Nombre();
        } else {
            receipt.imprimir_descuento = "No";
        }

		for (sdDocumentoLinea TL : Documento.GetLineasDocumento()) {

			// Lines in state "D" and lines with zero units are left off the receipt. Precio_Bruto
			// is units times unit price, so 3 units at 2.50 give 7.50, while Precio_Total is the
			// stored line total.
			if (pBasics.isEquals(TL.getEstado(), "D")) continue;
			if (TL.getUnidades() == 0) continue;

            DocumentData.DocumentLegData Leg = receipt.new DocumentLegData();

			Leg.Codigo_Articulo = TL.getCodigoArticulo();
			Leg.Nombre_Articulo = TL.getNombreArticulo();
			Leg.Unidades = TL.getUnidades();
			Leg.Precio_Unitario = TL.getImporteArticulo();
			Leg.Precio_Bruto = TL.getUnidades() * TL.getImporteArticulo();
			Leg.Precio_Total = TL.getImporteTotal();

			// A discount of 10 is passed to percentFormat as -10 and printed with a % sign.
			// Without a discount, spaces are printed in its place.
			if (TL.getPorcentajeDescuento() != 0) {
                Leg.imprime_descuento = "Yes";
                Leg.Porcentaje_Descuento = cCore.percentFormat.format(TL.getPorcentajeDescuento() * -1) + "%";
            } else {
                Leg.Porcentaje_Descuento = "       ";
                Leg.imprime_descuento = "No";
            }

			receipt.AddLeg(Leg);
		}

		receipt.Total = Documento.GetCabecera().getImporte();

		// Each tax entry becomes one printed row with its base, its formatted rate followed by %,
		// and its quota.
		for (sdDocumentoImpuesto TI : Documento.GetImpuestosDocumento()) {

            DocumentData.DocumentImpData Leg = receipt.new DocumentImpData();

			Leg.base_imponible = TI.getBase_Imponible();
			Leg.porcentaje = cCore.percentFormat.format(TI.getPorcentaje()) + "%";
			Leg.cuota_impuesto = TI.getCuota();

			receipt.AddImp(Leg);
		}

		// The partner block is printed only when the header has an analitica code: suppliers for
		// PC and AC, clients for AV. When the code no longer resolves, translated placeholder text
		// and zero-filled postcode and NIF are used. For IV the block is switched off, and other
		// classes with a code leave imprimir_analitica at its default.
		if ( pBasics.isNotNullAndEmpty(Documento.GetCabecera().getAnalitica()) ) {
			if (pBasics.isEquals(Documento.GetCabecera().getClase(), "PC") || pBasics.isEquals(Documento.GetCabecera().getClase(), "AC")) {
                ContentValues PROVEEDOR = cDocumento.GetProveedorByCodigo(Documento.GetCabecera().getAnalitica());

				receipt.imprimir_analitica = "Yes";
				receipt.ClassAnalitica = cCore.getMasterLanguageString("PROVEEDOR:");

				if (PROVEEDOR != null ) {
					receipt.nombre_cliente = PROVEEDOR.getAsString("Nombre");
					receipt.direccion_cliente = PROVEEDOR.getAsString("Direccion");
					receipt.poblacion_cliente = PROVEEDOR.getAsString("Poblacion");
					receipt.cpostal_cliente = PROVEEDOR.getAsString("CPostal");
					receipt.provincia_cliente = PROVEEDOR.getAsString("Provincia");
					receipt.nif_cliente = PROVEEDOR.getAsString("NIF");
				}
				else {
					receipt.nombre_cliente = cCore.getMasterLanguageString("Nombre del Cliente");
					receipt.direccion_cliente = cCore.getMasterLanguageString("Dirección del Cliente");
					receipt.poblacion_cliente = cCore.getMasterLanguageString("Población del Cliente");
					receipt.cpostal_cliente = "00000";
					receipt.provincia_cliente = cCore.getMasterLanguageString("Provincia del Cliente");
					receipt.nif_cliente = "000000000";
				}
			}


			if (pBasics.isEquals(Documento.GetCabecera().getClase(), "AV")) {
                ContentValues CLIENTE = cDocumento.GetClienteByCodigo(Documento.GetCabecera().getAnalitica());

				receipt.imprimir_analitica = "Yes";
				receipt.ClassAnalitica = cCore.getMasterLanguageString("CLIENTE:");

				if (CLIENTE != null ) {
					receipt.nombre_cliente = CLIENTE.getAsString("Nombre");
					receipt.direccion_cliente = CLIENTE.getAsString("Direccion");
					receipt.poblacion_cliente = CLIENTE.getAsString("Poblacion");
					receipt.cpostal_cliente = CLIENTE.getAsString("CPostal");
					receipt.provincia_cliente = CLIENTE.getAsString("Provincia");
					receipt.nif_cliente = CLIENTE.getAsString("NIF");
				}
				else {
					receipt.nombre_cliente = cCore.getMasterLanguageString("Nombre del Cliente");
					receipt.direccion_cliente = cCore.getMasterLanguageString("Dirección del Cliente");
					receipt.poblacion_cliente = cCore.getMasterLanguageString("Población del Cliente");
					receipt.cpostal_cliente = "00000";
					receipt.provincia_cliente = cCore.getMasterLanguageString("Provincia del Cliente");
					receipt.nif_cliente = "000000000";
				}
			}
			if (pBasics.isEquals(Documento.GetCabecera().getClase(), "IV"))
			{
				receipt.imprimir_analitica = "No";
			}
		}
		else {
			receipt.imprimir_analitica = "No";
			receipt.ClassAnalitica = "";
		}


		// The header and footer logo flags follow the device settings. The engine opens the
		// device's resolved port at the baud rate mapped from its speed setting and prints through
		// a new queue manager instance.
		if ( DevicePRT != null ) {
			if (DevicePRT.getPrintCabecera()) {
				receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
				receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
			}
			else {
				receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
				receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
			}

			if (DevicePRT.getPrintPie()) {
				receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
				receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
			}
			else {
				receipt.MUSTPRINTLOGOTIPOPIE = "No";
				receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
			}

			// Enviar datos Cabecera a imprimir
			CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
			Engine.setDataToPrint(receipt);

			Engine.Print(templateManager, "ES", PruebaReceipt, gsDeviceQManager.QManagerNewInstance());

		}

		// Set after every call, including when no device was found. The logo branch above reads
		// this state through getPRINTERINITIALIZED.
		cTicket.setPRINTERINITIALIZED(true);

		if (gds_Empresa != null) {
			gds_Empresa.CloseDataConnection();
			gds_Empresa.Destroy();
		}
	}

	/**
	 * Assigns a supplier to the document by looking the code up in tm_Proveedores. Only when the
	 * supplier is found does it copy the code and name, switch to the supplier's Tarifa through
	 * Cambiar_Tarifa_Documento, and replace the footer discount if the supplier has one. An
	 * unknown code leaves the document unchanged. The header stays frozen for the whole update,
	 * including the tariff change, which may prompt the user.
	 */
	public static void Cambiar_Analitica(sdDocumento DocumentoActual, String analitica)
	{
        ContentValues cRow = cDocumento.GetProveedorByCodigo(analitica);

		if (cRow != null) {
			DocumentoActual.GetCabecera().Freeze();
			DocumentoActual.GetCabecera().setAnalitica(cRow.getAsString("Codigo"));
			DocumentoActual.GetCabecera().setAnalitica_Nombre(cRow.getAsString("Nombre"));

			Cambiar_Tarifa_Documento(DocumentoActual, cRow.getAsString("Tarifa"));
			if (pBasics.isNotNullAndEmpty(cRow.getAsString("Descuento"))) {
				Cambiar_Descuento_Pie(DocumentoActual, cRow.getAsString("Descuento"));
            }

			DocumentoActual.GetCabecera().UnFreeze();
		}
	}

	/**
	 * Changes the document tariff to the one found by cTicket.GetTarifaByCodigo; an unknown code
	 * or a null document does nothing. With no lines, the tariff is simply set. With lines, a
	 * different tariff is set and the user is asked whether to reprice; on yes, lines get the new
	 * tariff and a price from GetImporteArticulo for the header class. Choosing the tariff already
	 * in use changes nothing and asks nothing.
	 */
	public static void Cambiar_Tarifa_Documento(sdDocumento DocumentoActual, String codigo)
	{
        if (DocumentoActual != null) {
            ContentValues Tarifa = cTicket.GetTarifaByCodigo(codigo);
            if (Tarifa != null) {

                if (DocumentoActual.GetLineasDocumento().size() == 0)
                {
                    DocumentoActual.GetCabecera().Freeze();
                    DocumentoActual.GetCabecera().setTarifa(Tarifa.getAsString("Codigo"));
                    DocumentoActual.GetCabecera().setTarifa_Nombre(Tarifa.getAsString("Nombre"));
                    DocumentoActual.GetCabecera().UnFreeze();
                }
                else
                {
                    if (!pBasics.isEquals(DocumentoActual.GetCabecera().getTarifa(), Tarifa.getAsString("Codigo"))) {

                        DocumentoActual.GetCabecera().Freeze();
                        DocumentoActual.GetCabecera().setTarifa(Tarifa.getAsString("Codigo"));
                        DocumentoActual.GetCabecera().setTarifa_Nombre(Tarifa.getAsString("Nombre"));
                        DocumentoActual.GetCabecera().UnFreeze();

                        if (DocumentoActual.GetLineasDocumento().size() > 0) {
                            if (pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"),
                                    cCore.getMasterLanguageString("¿Desea actualizar el precio de las líneas con la nueva tarifa?"),
                                    cCore.context)) {
                                for (sdDocumentoLinea TL : DocumentoActual.GetLineasDocumento()) {
                                    // Lines with an empty or null tariff are skipped, and they
                                    // keep their current tariff and price.
                                    if (pBasics.isNotNullAndEmpty(TL.getTarifa())) {
                                        DocumentoActual.Freeze();
                                        TL.Freeze();
                                        TL.setTarifa(Tarifa.getAsString("Codigo"));
                                        TL.setImporteArticulo(GetImporteArticulo(Tarifa.getAsString("Codigo"), TL.getCodigoArticulo(), DocumentoActual.GetCabecera().getClase()));
                                        TL.UnFreeze();
                                        DocumentoActual.UnFreeze();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
	}

	/**
	 * Replaces the footer discount by deleting all existing discounts and then adding a single one
	 * from cTicket.GetDescuentoByCodigo. When the code is unknown, the document ends with no
	 * footer discount. Missing Porcentaje or Importe values are stored as 0.
	 */
	public static void Cambiar_Descuento_Pie(sdDocumento DocumentoActual, String codigo) {
        if (DocumentoActual != null) {
            if (DocumentoActual.GetDtosDocumento().size() > 0) {
                // Deletes from the last index down, so the indexes still to be visited stay valid
                // as entries are removed.
                for (int i = DocumentoActual.GetDtosDocumento().size() - 1; i >= 0; i--)
                    DocumentoActual.DeleteDtoDocumento(DocumentoActual.GetDtosDocumento().get(i).getLinea());
            }

            ContentValues row = cTicket.GetDescuentoByCodigo(codigo);
            if (row != null) {
                sdDocumentoDto dto = DocumentoActual.AddDtoDocumento();

                DocumentoActual.Freeze();
                // The number is derived from the list size read after AddDtoDocumento has run, and
                // DeleteDtoDocumento is later called with this number.
                dto.setLinea(DocumentoActual.GetDtosDocumento().size() + 1);
                dto.setDescuento(codigo);
                dto.setDescuento_Nombre(row.getAsString("Nombre"));
                dto.setTipo(row.getAsString("Tipo"));

                if (row.getAsFloat("Porcentaje") == null)
                    dto.setDescuento_Percent(0f);
                else
                    dto.setDescuento_Percent(row.getAsFloat("Porcentaje"));

                if (row.getAsFloat("Importe") == null)
                    dto.setDescuento_Importe(0f);
                else
                    dto.setDescuento_Importe(row.getAsFloat("Importe"));

                DocumentoActual.UnFreeze();
            }
        }
	}

	/**
	 * Removes every footer discount under one document freeze. The loop always deletes using the
	 * line number of the first entry, so it ends only if DeleteDtoDocumento removes that entry
	 * from the list.
	 */
	public static void Eliminar_Descuento_Pie(sdDocumento DocumentoActual) {

        if (DocumentoActual != null) {
            DocumentoActual.Freeze();

            while (DocumentoActual.GetDtosDocumento().size() > 0) {
                DocumentoActual.DeleteDtoDocumento(DocumentoActual.GetDtosDocumento().get(0).getLinea());
            }

            DocumentoActual.UnFreeze();
        }
	}

	/**
	 * Clears the partner code and name to empty strings, not null. The tariff and discounts that
	 * Cambiar_Analitica set are kept.
	 */
	public static void Eliminar_Analitica(sdDocumento DocumentoActual) {

        if (DocumentoActual != null) {
            DocumentoActual.GetCabecera().Freeze();
            DocumentoActual.GetCabecera().setAnalitica("");
            DocumentoActual.GetCabecera().setAnalitica_Nombre("");
            DocumentoActual.GetCabecera().UnFreeze();
        }
	}

    /**
     * Returns the tm_TarifasArticulos row for a tariff and article pair, or null when that article
     * has no price in the tariff. Both codes pass through escapeLiteral, so a code containing a
     * quote, such as A'1, is sent as A''1.
     */
    public static ContentValues GetPrecioArticuloRow(String codigotarifa, String codigoarticulo) {

        gsGenericDataSource PRECIOS = new gsGenericDataSource(null);
        PRECIOS.setConnectionId("main");
        PRECIOS.setQuery("SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = '" + escapeLiteral(codigotarifa) + "' and Codigo_Articulo = '" + escapeLiteral(codigoarticulo) + "'");
        PRECIOS.ActivateDataConnection(false);

        ContentValues RR = null;
        if (PRECIOS.GetCursor().getCursor().getCount() > 0) {
            PRECIOS.GetCursor().moveToFirst();
            RR = pBasics.getRecord(PRECIOS.GetCursor().getCursor());
        }

        PRECIOS.CloseDataConnection();
        PRECIOS.Destroy();

        return RR;
    }

    /**
     * Turns a price entered by the user into the value used for a tariff. For tariffs that
     * cCacheTarifa flags as VAT-included, the value is returned as is. Otherwise the article's
     * IVA2 percentage is added, rounded with pBasics.round using the factor dec. Example: 10 with
     * PorImpuesto 21 adds 2.1 before rounding, giving 12.1. No tax is added when the article or
     * its tax is unknown. The result is the same whether or not the tariff holds a price row.
     */
    public static Float GetNormalizedImporte(String codigotarifa, String codigoarticulo, Float newvalue) {

        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);
        String NART;
        // Prices are kept under the parent article, so the code in PerteneceA is used when it is
        // set and the article's own code otherwise.
        if (RArt != null)
        {
            if (RArt.getAsString("PerteneceA") == null)
                NART = codigoarticulo;
            else
                NART = RArt.getAsString("PerteneceA");
        }
        else
        {
            NART = codigoarticulo;
        }

        ContentValues RR = GetPrecioArticuloRow(codigotarifa, NART);

        ContentValues RImp = RArt != null ? cTicket.getImpuestoIva(RArt.getAsString("IVA2")) : null;

        Float temporal;

        double dec = cCore.pow(10, cCore.currencyDecimals);

        if (RR != null) {
            temporal = 0F;
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(codigotarifa)) {
                temporal = newvalue;
            } else {
                temporal = newvalue;
                if (RImp != null) temporal += pBasics.round((temporal * RImp.getAsFloat("PorImpuesto")) / 100, dec);
            }

        } else {
            temporal = 0F;
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(codigotarifa)) {
                temporal = newvalue;
            } else {
                temporal = newvalue;
                if (RImp != null) temporal += pBasics.round((temporal * RImp.getAsFloat("PorImpuesto")) / 100, dec);
            }
        }

        return temporal;
    }

	/**
	 * Returns a line price for an article and class, where 0 means no price was found. IN always
	 * gets 0. PP ignores codigotarifa and walks the cached active tariffs in Nombre order, using
	 * only those with Tipo "2". Other classes read the price from codigotarifa. Tariffs that are
	 * not VAT-included get the IVA2 rate added, as in GetNormalizedImporte. The PP path needs
	 * CreateDatabaseConnections to have run and moves the shared gds_Tarifas cursor.
	 */
	public static Float GetImporteArticulo(String codigotarifa, String codigoarticulo, String clase) {

        Float RR = 0F;

        if ( pBasics.isEquals("IN", clase) ) return RR;

        double dec = cCore.pow(10, cCore.currencyDecimals);

        if (pBasics.isEquals(clase, "PP") || pBasics.isEquals(clase, "IN")) {

            ContentValues RArt = GetArticuloByCodigo(codigoarticulo);
            String NART;
            if (RArt != null) {
                if (RArt.getAsString("PerteneceA") == null)
                    NART = codigoarticulo;
                else
                    NART = RArt.getAsString("PerteneceA");
            } else {
                NART = codigoarticulo;
            }

            // First non-zero price among the tariffs of type "2"
            gds_Tarifas.GetCursor().moveToFirst();
            while (!gds_Tarifas.GetCursor().getCursor().isAfterLast()) {

                if (pBasics.isEquals(gds_Tarifas.GetCursor().getString("Tipo"), "2")) {

                    ContentValues RR2 = GetPrecioArticuloRow(gds_Tarifas.GetCursor().getString("Codigo"), NART);

                    ContentValues RImp = RArt != null ? cTicket.getImpuestoIva(RArt.getAsString("IVA2")) : null;

                    if (RR2 != null) {
                        RR = 0F;
                        if (cCacheTarifa.GetTarifaIVAINCLUIDO(gds_Tarifas.GetCursor().getString("Codigo")))
                            RR = RR2.getAsFloat("Importe");
                        else {
                            RR = RR2.getAsFloat("Importe");
                            if (RImp != null) RR += pBasics.round((RR * RImp.getAsFloat("PorImpuesto")) / 100, dec);
                        }

                        // A zero price in one tariff does not stop the search; the next Tipo "2"
                        // tariff is tried. Example: tariff A prices the article at 0 and tariff B
                        // at 4.00 net with 21% tax, so 0.84 is added before rounding and 4.84 is
                        // returned.
                        if (RR != 0) return RR;

                    }
                }
                gds_Tarifas.GetCursor().moveToNext();
            }

            // Reached when no Tipo "2" tariff gave the article a price above zero.
            RR = 0F;

        } else {
            ContentValues RArt = GetArticuloByCodigo(codigoarticulo);
            String NART;
            if (RArt != null) {
                if (RArt.getAsString("PerteneceA") == null)
                    NART = codigoarticulo;
                else
                    NART = RArt.getAsString("PerteneceA");
            } else {
                NART = codigoarticulo;
            }

            ContentValues RR2 = GetPrecioArticuloRow(codigotarifa, NART);
            ContentValues RImp = RArt != null ? cTicket.getImpuestoIva(RArt.getAsString("IVA2")) : null;
            if (RR2 != null) {
                RR = 0F;
                if (cCacheTarifa.GetTarifaIVAINCLUIDO(codigotarifa))
                    RR = RR2.getAsFloat("Importe");
                else {
                    RR = RR2.getAsFloat("Importe");
                    if (RImp != null) RR += pBasics.round((RR * RImp.getAsFloat("PorImpuesto")) / 100, dec);
                }
            }
        }
        return RR;
    }

    /**
     * Marks the article as a favourite with Favorito "S" on the main connection, then re-reads and
     * returns the updated row, or null when the code matches no article. The update binds the code
     * as a parameter, while the re-read places the normalized code in the SQL text.
     */
    public static ContentValues SetArticuloActivarFavorito(String codigo) {

        ContentValues CV = new ContentValues();
        CV.put("Favorito", "S");

        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.ActivateDataConnection(false);
        gds_Articulos.Modify("tm_Articulos", CV, "Codigo = ?", new String[]{codigo});
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();

        ContentValues R1 = null;
        gsGenericDataSource gds_Articulos1 = new gsGenericDataSource(null);
        gds_Articulos1.setConnectionId("main");
        gds_Articulos1.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos1.ActivateDataConnection(false);

        if (gds_Articulos1.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos1.GetCursor().moveToFirst();
            R1 = pBasics.getRecord(gds_Articulos1.GetCursor().getCursor());
        }

        gds_Articulos1.CloseDataConnection();
        gds_Articulos1.Destroy();

        return R1;
    }

    /**
     * Same flow as SetArticuloActivarFavorito, but it writes Favorito "N" before re-reading the
     * row.
     */
    public static ContentValues SetArticuloDesactivarFavorito(String codigo) {

        ContentValues CV = new ContentValues();
        CV.put("Favorito", "N");

        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.ActivateDataConnection(false);
        gds_Articulos.Modify("tm_Articulos", CV, "Codigo = ?", new String[]{codigo});
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();

        ContentValues R1 = null;
        gsGenericDataSource gds_Articulos1 = new gsGenericDataSource(null);
        gds_Articulos1.setConnectionId("main");
        gds_Articulos1.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos1.ActivateDataConnection(false);

        if (gds_Articulos1.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos1.GetCursor().moveToFirst();
            R1 = pBasics.getRecord(gds_Articulos1.GetCursor().getCursor());
        }

        gds_Articulos1.CloseDataConnection();
        gds_Articulos1.Destroy();

        return R1;
    }


	/**
	 * Writes the price for an existing tariff and article pair through Modify, so no row is
	 * created when the pair has no price yet. The given value is returned whether or not a row
	 * changed.
	 */
	public static Float SetImporteArticulo(String codigotarifa, String codigoarticulo, Float newprecio) {
        gsGenericDataSource PRECIOS = new gsGenericDataSource(null);
        PRECIOS.setConnectionId("main");
        PRECIOS.ActivateDataConnection(false);

        ContentValues RR = new ContentValues();
        RR.put("Importe", newprecio);
        PRECIOS.Modify("tm_TarifasArticulos",RR, "Codigo_Tarifa = ? and Codigo_Articulo = ?", new String[]{codigotarifa,codigoarticulo});

        PRECIOS.CloseDataConnection();
        PRECIOS.Destroy();

        return newprecio;
	}

	public static void RenumerateLineas(sdDocumento Documento, ArrayList<Object> lineas) {
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal; O'Neil becomes
	 * O''Neil. A null value stays null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	//////////////////////////
	///// LOGICA COMUN ///////
	//////////////////////////

	static gsGenericDataSource gds_LastDocumentoPCDate;
	static gsGenericDataSource gds_LastDocumentoACDate;
	static gsGenericDataSource gds_LastDocumentoINDate;

	/**
	 * Opens three cached queries, one for each of the classes PC, AC and IN. Each returns, for
	 * every article, the lines in state "A" whose FechaCreacion equals that article's latest for
	 * the class, so several lines sharing the latest timestamp all appear. The queries are bound
	 * to connectionId when created, so they must be rebuilt after a connection change;
	 * CreateDatabaseConnections does this by calling this method last.
	 */
	private static void CreateConsultas() {

		gds_LastDocumentoPCDate = new gsGenericDataSource(null);
		gds_LastDocumentoPCDate.setConnectionId(connectionId);
		gds_LastDocumentoPCDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'PC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
		gds_LastDocumentoPCDate.ActivateDataConnection(false);

		gds_LastDocumentoACDate = new gsGenericDataSource(null);
		gds_LastDocumentoACDate.setConnectionId(connectionId);
		gds_LastDocumentoACDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'AC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
		gds_LastDocumentoACDate.ActivateDataConnection(false);

		gds_LastDocumentoINDate = new gsGenericDataSource(null);
		gds_LastDocumentoINDate.setConnectionId(connectionId);
		gds_LastDocumentoINDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'IN' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
		gds_LastDocumentoINDate.ActivateDataConnection(false);

	}

	/**
	 * Reopens the PC query from scratch on the current connectionId. This also restores its
	 * unfiltered SQL, which GetLastDocumentoDate may have narrowed to one article.
	 */
	public static void RefreshConsultasPC() {

		if (gds_LastDocumentoPCDate != null) {
			gds_LastDocumentoPCDate.CloseDataConnection();
			gds_LastDocumentoPCDate.Destroy();
			gds_LastDocumentoPCDate = null;
		}

		gds_LastDocumentoPCDate = new gsGenericDataSource(null);
		gds_LastDocumentoPCDate.setConnectionId(connectionId);
		gds_LastDocumentoPCDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'PC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
		gds_LastDocumentoPCDate.ActivateDataConnection(false);
	}

	/**
	 * AC counterpart of RefreshConsultasPC, with the same reset of any article filter.
	 */
	public static void RefreshConsultasAC() {

		if (gds_LastDocumentoACDate != null) {
			gds_LastDocumentoACDate.CloseDataConnection();
			gds_LastDocumentoACDate.Destroy();
			gds_LastDocumentoACDate = null;
		}

		gds_LastDocumentoACDate = new gsGenericDataSource(null);
		gds_LastDocumentoACDate.setConnectionId(connectionId);
		gds_LastDocumentoACDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'AC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
		gds_LastDocumentoACDate.ActivateDataConnection(false);
	}

	/**
	 * IN counterpart of RefreshConsultasPC, with the same reset of any article filter.
	 */
	public static void RefreshConsultasIN() {

		if (gds_LastDocumentoINDate != null) {
			gds_LastDocumentoINDate.CloseDataConnection();
			gds_LastDocumentoINDate.Destroy();
			gds_LastDocumentoINDate = null;
		}

		gds_LastDocumentoINDate = new gsGenericDataSource(null);
		gds_LastDocumentoINDate.setConnectionId(connectionId);
		gds_LastDocumentoINDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'IN' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
		gds_LastDocumentoINDate.ActivateDataConnection(false);
	}

	/**
	 * Each query is null-checked as in CloseDatabaseConnections, so queries that were never
	 * created are passed over.
	 */
	private static void DestroyConsultas() {
		if (gds_LastDocumentoPCDate != null) {
			gds_LastDocumentoPCDate.CloseDataConnection();
			gds_LastDocumentoPCDate.Destroy();
			gds_LastDocumentoPCDate = null;
		}

		if (gds_LastDocumentoACDate != null) {
			gds_LastDocumentoACDate.CloseDataConnection();
			gds_LastDocumentoACDate.Destroy();
			gds_LastDocumentoACDate = null;
		}

		if (gds_LastDocumentoINDate != null) {
			gds_LastDocumentoINDate.CloseDataConnection();
			gds_LastDocumentoINDate.Destroy();
			gds_LastDocumentoINDate = null;
		}
	}


	/**
	 * Returns the latest creation date of an active line for the article. It looks in PC documents
	 * for both PP and PC, and in AC or IN documents for those classes. Returns null when there is
	 * no such line or the class is another one. The shared cached query is rewritten with an
	 * article filter and refreshed, and it stays narrowed to that article until the next call or a
	 * Refresh method. Requires CreateConsultas to have run.
	 */
	public static Date GetLastDocumentoDate(String articulo, String clase) {
		Date RR = null;

		if (pBasics.isEquals(clase, "PP") || pBasics.isEquals(clase, "PC")) {
			gds_LastDocumentoPCDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'PC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha and rh.Articulo = '" +  pBasics.Normalize(articulo) + "'");
			gds_LastDocumentoPCDate.RefreshCursor();
			if (gds_LastDocumentoPCDate.GetCursor().getCount() > 0) {
				gds_LastDocumentoPCDate.GetCursor().moveToFirst();
				// Column 2 is FechaCreacion in the select list; a null or empty value leaves the
				// result null.
				if (!gds_LastDocumentoPCDate.GetCursor().getCursor().isNull(2)) {
					String RZZ = gds_LastDocumentoPCDate.GetCursor().getCursor().getString(2);
					if (pBasics.isNotNullAndEmpty(RZZ))
						RR = pBasics.getDateFromField(RZZ);
				}
			}
		}
		else
		if (pBasics.isEquals(clase, "AC")) {
			gds_LastDocumentoACDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'AC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha and rh.Articulo = '" +  pBasics.Normalize(articulo) + "'");
			gds_LastDocumentoACDate.RefreshCursor();
			if (gds_LastDocumentoACDate.GetCursor().getCount() > 0) {
				gds_LastDocumentoACDate.GetCursor().moveToFirst();
				if (!gds_LastDocumentoACDate.GetCursor().getCursor().isNull(2)) {
					String RZZ = gds_LastDocumentoACDate.GetCursor().getCursor().getString(2);
					if (pBasics.isNotNullAndEmpty(RZZ))
						RR = pBasics.getDateFromField(RZZ);
				}
			}
		}
		else
		if (pBasics.isEquals(clase, "IN")) {
			gds_LastDocumentoINDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'IN' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha and rh.Articulo = '" +  pBasics.Normalize(articulo) + "'");
			gds_LastDocumentoINDate.RefreshCursor();
			if (gds_LastDocumentoINDate.GetCursor().getCount() > 0) {
				gds_LastDocumentoINDate.GetCursor().moveToFirst();
				if (!gds_LastDocumentoINDate.GetCursor().getCursor().isNull(2)) {
					String RZZ = gds_LastDocumentoINDate.GetCursor().getCursor().getString(2);
					if (pBasics.isNotNullAndEmpty(RZZ))
						RR = pBasics.getDateFromField(RZZ);
				}
			}
		}

		return RR;
	}

	/**
	 * Sums the units of active ticket lines for the article whose ticket header is also active,
	 * joining lines to headers on register and ticket number. With a date, only tickets whose
	 * FechaCobro is strictly after it are counted, compared as the stored field text. With null,
	 * all tickets are counted. Returns 0 when there are no such sales, because the SUM is then
	 * NULL.
	 */
	public static Float GetVentasAfterDate(String articulo, Date fecha)
	{
		Float RR = 0F;
		gsGenericDataSource gds_VentasAfterDate = new gsGenericDataSource(null);
		gds_VentasAfterDate.setConnectionId(connectionId);

		if (fecha != null)
			gds_VentasAfterDate.setQuery("SELECT Sum(LT.Unidades) from td_LineasTicket LT, td_CabecerasTicket CT where CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket and LT.Estado = 'A' and CT.Estado = 'A' and LT.Articulo = '" + pBasics.Normalize(articulo) + "' and CT.FechaCobro > '" + pBasics.getFieldFromDate(fecha) + "'");
		else
			gds_VentasAfterDate.setQuery("SELECT Sum(LT.Unidades) from td_LineasTicket LT, td_CabecerasTicket CT where CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket and LT.Estado = 'A' and CT.Estado = 'A' and LT.Articulo = '" + pBasics.Normalize(articulo) + "'");

		gds_VentasAfterDate.ActivateDataConnection(false);
		if (gds_VentasAfterDate.GetCursor().getCursor().getCount() > 0) {
			gds_VentasAfterDate.GetCursor().moveToFirst();
			if (!gds_VentasAfterDate.GetCursor().isNull(0))
				RR = gds_VentasAfterDate.GetCursor().getFloat(0);
		}

		gds_VentasAfterDate.CloseDataConnection();
		gds_VentasAfterDate.Destroy();

		return RR;
	}


	/**
	 * Delegates to the two-argument overload using the current connectionId.
	 */
	public static Float GetArticuloStock(String articulo) {
		return GetArticuloStock(articulo,connectionId);
	}

	/**
	 * Returns an article's stock on CONNID. For an article whose HasChildren is "S", the stock is
	 * the recursive sum of its children's stock, so children holding 3 and 5 give 8. Otherwise it
	 * is the Unidades value of the article's td_Stocks row, or 0 when the row or value is missing.
	 * The article and its children are read from the main connection, while stock rows come from
	 * CONNID.
	 */
	public static Float GetArticuloStock(String articulo,String CONNID)
	{
		Float RR = 0F;
		ContentValues ARTICULO = cDocumento.GetArticuloByCodigo(articulo);
		if (ARTICULO != null && pBasics.isEquals(ARTICULO.getAsString("HasChildren"), "S")) {
			ArrayList<ContentValues> ARTICULOS = cDocumento.GetArticuloChildrens(articulo);
			RR = 0F;
			for (ContentValues FILA : ARTICULOS) {
				RR += GetArticuloStock(FILA.getAsString("Codigo"), CONNID);
			}
		}
		else {
			RR = 0F;
			gsGenericDataSource gds_Stock = new gsGenericDataSource(null);
			gds_Stock.setConnectionId(CONNID);
			gds_Stock.setQuery("SELECT * FROM td_Stocks where Articulo = '" +  escapeLiteral(articulo) + "'");
			gds_Stock.ActivateDataConnection();
			if (gds_Stock.GetCursor().getCount() > 0) {
				gds_Stock.GetCursor().moveToFirst();
				if (gds_Stock.GetCursor().isNull("Unidades"))
					RR = 0F;
				else
					RR = gds_Stock.GetCursor().getFloat("Unidades");
			}

			gds_Stock.CloseDataConnection();
			gds_Stock.Destroy();
		}

		return RR;
	}


	/**
	 * Saves a document while keeping stock movements in step. For PC, AC, IN and PP, the movements
	 * of the stored version are removed, the document is saved, and movements are added again from
	 * the newly stored version. Removing before saving matters because BorrarStock reads the
	 * database copy, so lines dropped in memory still lose their movements. Other classes are not
	 * saved here. clase must not be null, because a switch on a null String throws
	 * NullPointerException, and documento's header is read to build the query.
	 */
	public static void AccionGuardar(String clase, sdDocumento documento)
	{
		gds_ImputarStocks = new gsGenericDataSource(null);
		gds_ImputarStocks.setConnectionId(connectionId);
		gds_ImputarStocks.setQuery("SELECT * FROM td_StocksMovimientos where Clase = '" + escapeLiteral(clase) + "' and Caja = 'dummy' and NumeroDocumento = " + documento.GetCabecera().getNumDocumento());
		gds_ImputarStocks.ActivateDataConnection(false);

		switch(clase)
		{
			case "PC":	if (documento != null) {
				BorrarStock(clase, documento, false);
				cDocumento.SaveDocumento(documento);
				AcumularStock(clase, documento);
			}
			break;
			case "AC":	if (documento != null) {
				BorrarStock(clase, documento, false);
				cDocumento.SaveDocumento(documento);
				AcumularStock(clase, documento);
			}
			break;
			case "IN":	if (documento != null) {
				BorrarStock(clase, documento, false);
				cDocumento.SaveDocumento(documento);
				AcumularStock(clase, documento);
			}
			break;
			case "PP":	if (documento != null) {
				BorrarStock(clase, documento, false);
				cDocumento.SaveDocumento(documento);
				AcumularStock(clase, documento);
			}
			break;
		}

		gds_ImputarStocks.RefreshCursor();
		gds_ImputarStocks.CloseDataConnection();
		gds_ImputarStocks.Destroy();
		gds_ImputarStocks = null;
	}


	/**
	 * Discards edits. For a new document of class PC, AC, IN or PP, the movements of the stored
	 * version are removed and the document is deleted. For an existing document nothing is
	 * written, so the stored version stays as last saved. A null document does nothing.
	 */
	public static void AccionDescartar(String clase, sdDocumento documento, boolean isNew) {
		if ( documento != null) {
			gds_ImputarStocks = new gsGenericDataSource(null);
			gds_ImputarStocks.setConnectionId(connectionId);
			gds_ImputarStocks.setQuery("SELECT * FROM td_StocksMovimientos where Clase = '" + escapeLiteral(clase) + "' and Caja = 'dummy' and NumeroDocumento = " + documento.GetCabecera().getNumDocumento());
			gds_ImputarStocks.ActivateDataConnection(false);

			switch(clase)
			{
				case "PC":
					if (isNew) {
						if (documento != null) {
							BorrarStock(clase, documento, true);
							DeleteDocumento(documento);
						}
					}
					break;
				case "AC":
					if (isNew) {
						if (documento != null) {
							BorrarStock(clase, documento, true);
							DeleteDocumento(documento);
						}
					}
					break;
				case "IN":
					if (isNew) {
						if (documento != null) {
							BorrarStock(clase, documento, true);
							DeleteDocumento(documento);
						}
					}
					break;
				case "PP":
					if (isNew) {
						if (documento != null) {
							BorrarStock(clase, documento, true);
							DeleteDocumento(documento);
						}
					}
					break;
			}

			gds_ImputarStocks.RefreshCursor();
			gds_ImputarStocks.CloseDataConnection();
			gds_ImputarStocks.Destroy();
			gds_ImputarStocks = null;
		}
	}

	/**
	 * Removes only the stock movements of the stored version of the document; the document rows
	 * themselves stay in the tables.
	 */
	public static void AccionBorrar(String clase, sdDocumento documento) {
		gds_ImputarStocks = new gsGenericDataSource(null);
		gds_ImputarStocks.setConnectionId(connectionId);
		gds_ImputarStocks.setQuery("SELECT * FROM td_StocksMovimientos where Clase = '" + escapeLiteral(clase) + "' and Caja = 'dummy' and NumeroDocumento = " + documento.GetCabecera().getNumDocumento());
		gds_ImputarStocks.ActivateDataConnection(false);

		BorrarStock(clase, documento, true);

		gds_ImputarStocks.RefreshCursor();
		gds_ImputarStocks.CloseDataConnection();
		gds_ImputarStocks.Destroy();
		gds_ImputarStocks = null;
	}

	/**
	 * Reloads the stored document and, for each line in state "A", deletes its movements, but only
	 * when the stored class is AC or IN, so PC and PP documents produce no changes. The number and
	 * date come from the in-memory header, and the class comes from the stored one. Nothing
	 * happens when no stored version exists, as for a document that was never saved.
	 */
	private static void BorrarStock(String clase, sdDocumento documento, boolean recalcular) {

		sdDocumento DOC = GetDocumentoByCodigo(documento.GetCabecera().getClase(), documento.GetCabecera().getNumDocumento());
		if (DOC != null) {
			for (sdDocumentoLinea DL : DOC.GetLineasDocumento()) {
				if ( pBasics.isEquals(DL.getEstado(), "A") ) {
					switch(DOC.GetCabecera().getClase())
					{
						case "AC":
							// The delete matches every movement of that article in this document.
							// An article on two lines therefore loses both rows on the first pass,
							// and the second call only consolidates the stock again.
							ModificarStockArticulo("AC", documento.GetCabecera().getNumDocumento(), pBasics.getDateFromField(documento.GetCabecera().getFechaCreacion()), DL.getCodigoArticulo(), DL.getUnidades(), "Borra");
							break;
						case "IN":
							ModificarStockArticulo("IN", documento.GetCabecera().getNumDocumento(), pBasics.getDateFromField(documento.GetCabecera().getFechaCreacion()), DL.getCodigoArticulo(), DL.getUnidades(), "Borra");
							break;
					}
				}
			}
		}
	}

	/**
	 * Inserts one movement per active line of the stored version, for AC and IN documents only,
	 * with the line's units as entered. Each insert is followed by a stock consolidation of that
	 * article.
	 */
	private static void AcumularStock(String clase, sdDocumento documento){

		sdDocumento DOC = GetDocumentoByCodigo(documento.GetCabecera().getClase(), documento.GetCabecera().getNumDocumento());
		if (DOC != null) {
			for (sdDocumentoLinea DL : DOC.GetLineasDocumento()) {
				if ( pBasics.isEquals(DL.getEstado(), "A") ) {
					switch(DOC.GetCabecera().getClase())
					{
						case "AC":
							ModificarStockArticulo("AC", documento.GetCabecera().getNumDocumento(), pBasics.getDateFromField(documento.GetCabecera().getFechaCreacion()), DL.getCodigoArticulo(), DL.getUnidades(), "Acumula");
							break;
						case "IN":
							ModificarStockArticulo("IN", documento.GetCabecera().getNumDocumento(), pBasics.getDateFromField(documento.GetCabecera().getFechaCreacion()), DL.getCodigoArticulo(), DL.getUnidades(), "Acumula");
							break;
					}
				}
			}
		}
	}

	/**
	 * Applies one movement change for an article: "Borra" deletes by class, document number and
	 * article, and "Acumula" inserts a new row. It then recomputes the article's td_Stocks total.
	 * Any other tipo writes nothing but still recomputes the total.
	 */
	private static void ModificarStockArticulo(String clase, Integer numero, Date fecha, String articulo, Float unidades, String tipo) {
		switch(tipo)
		{
			case "Borra":
				gsGenericDataSource gds_Borra = new gsGenericDataSource(null);
				gds_Borra.setConnectionId(connectionId);
				gds_Borra.ActivateDataConnection(false);
				gds_Borra.Delete("td_StocksMovimientos","Clase = ? and NumeroDocumento = ? and Articulo = ?", new String[]{clase, String.valueOf(numero), articulo});
				gds_Borra.CloseDataConnection();
				gds_Borra.Destroy();
				break;
			case "Acumula":
                ContentValues ROW = new ContentValues();
				ROW.put("Clase", pBasics.Normalize(clase));
				// Movements written from documents use the fixed Caja value "dummy", which is the
				// same value the Accion methods filter on.
				ROW.put("Caja", "dummy");
				ROW.put("NumeroDocumento", numero);
				ROW.put("Fecha", pBasics.getFieldFromDate(fecha));
				ROW.put("Articulo", pBasics.Normalize(articulo));
				ROW.put("Unidades", unidades);

				gsGenericDataSource gds_Inserta = new gsGenericDataSource(null);
				gds_Inserta.setConnectionId(connectionId);
				gds_Inserta.ActivateDataConnection(false);
				gds_Inserta.Insert("td_StocksMovimientos", ROW);
				gds_Inserta.CloseDataConnection();
				gds_Inserta.Destroy();
				break;
		}

		ConsolidaStock(articulo);
	}

	/**
	 * Recomputes the article's stock from movements since the latest inventory. The origin is the
	 * most recent IN movement date, or a fixed early date parsed from a literal when the article
	 * has none. Stock is IN units plus AC units minus TK units dated at or after the origin; an
	 * inventory of 20, later purchases of 5 and TK movements of 7 give 18. The td_Stocks row is
	 * then deleted and inserted again with the result.
	 */
	private static void ConsolidaStock(String articulo) {

		Date OriginDate = pBasics.getDateFromField("19800101000000");
		Float Acumulado = 0F;

		// Recuperar el último inventario
		gsGenericDataSource gds_Stocks = new gsGenericDataSource(null);
		gds_Stocks.setConnectionId(connectionId);
		gds_Stocks.setQuery("SELECT max(Fecha) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'IN'");
		gds_Stocks.ActivateDataConnection(false);

		if (gds_Stocks.GetCursor().getCursor().getCount() > 0) {
			gds_Stocks.GetCursor().moveToFirst();
			if (!gds_Stocks.GetCursor().isNull(0)) {
				String RRT = gds_Stocks.GetCursor().getString(0);
				if (pBasics.isNotNullAndEmpty(RRT))
					OriginDate = pBasics.getDateFromField(RRT);
			}
		}

		gds_Stocks.CloseDataConnection();
		gds_Stocks.Destroy();

		// Inventario
		gsGenericDataSource gds_Stocks1 = new gsGenericDataSource(null);
		gds_Stocks1.setConnectionId(connectionId);
		// Using >= counts every IN movement at the origin timestamp, so if one inventory lists the
		// article on two lines with 20 and 3, the base is 23.
		gds_Stocks1.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'IN' and Fecha >= '" + pBasics.getFieldFromDate(OriginDate) + "'");
		gds_Stocks1.ActivateDataConnection(false);

		if (gds_Stocks1.GetCursor().getCursor().getCount() > 0) {
			gds_Stocks1.GetCursor().moveToFirst();
			if (!gds_Stocks1.GetCursor().isNull(0)) {
				Float DTD = gds_Stocks1.GetCursor().getFloat(0);
				Acumulado += DTD;
			}
		}

		gds_Stocks1.CloseDataConnection();
		gds_Stocks1.Destroy();

		// Compras
		gsGenericDataSource gds_Stocks2 = new gsGenericDataSource(null);
		gds_Stocks2.setConnectionId(connectionId);
		gds_Stocks2.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'AC' and Fecha >= '" + pBasics.getFieldFromDate(OriginDate) + "'");
		gds_Stocks2.ActivateDataConnection(false);

		if (gds_Stocks2.GetCursor().getCursor().getCount() > 0) {
			gds_Stocks2.GetCursor().moveToFirst();
			if (!gds_Stocks2.GetCursor().isNull(0)) {
				Float DTE = gds_Stocks2.GetCursor().getFloat(0);
				Acumulado += DTE;
			}
		}

		gds_Stocks2.CloseDataConnection();
		gds_Stocks2.Destroy();

		// TPV
		gsGenericDataSource gds_Stocks3 = new gsGenericDataSource(null);
		gds_Stocks3.setConnectionId(connectionId);
		// TK units are subtracted, so positive TK movements lower the stock.
		gds_Stocks3.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'TK' and Fecha >= '" + pBasics.getFieldFromDate(OriginDate) + "'");
		gds_Stocks3.ActivateDataConnection(false);

		if (gds_Stocks3.GetCursor().getCursor().getCount() > 0) {
			gds_Stocks3.GetCursor().moveToFirst();
			if (!gds_Stocks3.GetCursor().isNull(0)) {
				Float DTF = gds_Stocks3.GetCursor().getFloat(0);
				Acumulado -= DTF;
			}
		}

		gds_Stocks3.CloseDataConnection();
		gds_Stocks3.Destroy();

		// Borro el acumulado
		gsGenericDataSource gds_Borra = new gsGenericDataSource(null);
		gds_Borra.setConnectionId(connectionId);
		gds_Borra.ActivateDataConnection(false);
		gds_Borra.Delete("td_Stocks", "Articulo = ?", new String[] {articulo});
		gds_Borra.CloseDataConnection();
		gds_Borra.Destroy();

		ContentValues ROW = new ContentValues();
		ROW.put("Articulo", pBasics.Normalize(articulo));
		ROW.put("Unidades", Acumulado);

		gsGenericDataSource gds_Inserta = new gsGenericDataSource(null);
		gds_Inserta.setConnectionId(connectionId);
		gds_Inserta.ActivateDataConnection(false);
		gds_Inserta.Insert("td_Stocks", ROW);
		gds_Inserta.CloseDataConnection();
		gds_Inserta.Destroy();
	}

	/**
	 * Computes the stock as ConsolidaStock does, but only from movements dated strictly before
	 * FECHAMAX, starting at the latest IN movement before that date. It returns the value without
	 * writing td_Stocks. Example: an inventory of 10 before FECHAMAX and 4 TK units between it and
	 * FECHAMAX give 6; movements dated at FECHAMAX itself are excluded.
	 */
	public static Float GetStockAntesInventario(String articulo, Date FECHAMAX) {

		Date OriginDate = pBasics.getDateFromField("19800101000000");
		Float Acumulado = 0F;

		// Recuperar el último inventario
		gsGenericDataSource gds_Stocks = new gsGenericDataSource(null);
		gds_Stocks.setConnectionId(connectionId);
		gds_Stocks.setQuery("SELECT max(Fecha) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'IN' and Fecha < '" + pBasics.getFieldFromDate(FECHAMAX) + "'");
		gds_Stocks.ActivateDataConnection(false);

		if (gds_Stocks.GetCursor().getCursor().getCount() > 0) {
			gds_Stocks.GetCursor().moveToFirst();
			if (!gds_Stocks.GetCursor().isNull(0)) {
				String RRT = gds_Stocks.GetCursor().getString(0);
				if (pBasics.isNotNullAndEmpty(RRT)) {
					OriginDate = pBasics.getDateFromField(RRT);
				}
			}
		}

		gds_Stocks.CloseDataConnection();
		gds_Stocks.Destroy();

		// Inventario
		gsGenericDataSource gds_Stocks1 = new gsGenericDataSource(null);
		gds_Stocks1.setConnectionId(connectionId);
		gds_Stocks1.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'IN' and Fecha >= '" + pBasics.getFieldFromDate(OriginDate) + "' and Fecha < '" + pBasics.getFieldFromDate(FECHAMAX) + "'");
		gds_Stocks1.ActivateDataConnection(false);

		if (gds_Stocks1.GetCursor().getCursor().getCount() > 0) {
			gds_Stocks1.GetCursor().moveToFirst();
			if (!gds_Stocks1.GetCursor().isNull(0)) {
				Float DTD = gds_Stocks1.GetCursor().getFloat(0);
				Acumulado += DTD;
			}
		}

		gds_Stocks1.CloseDataConnection();
		gds_Stocks1.Destroy();

		// Compras
		gsGenericDataSource gds_Stocks2 = new gsGenericDataSource(null);
		gds_Stocks2.setConnectionId(connectionId);
		gds_Stocks2.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'AC' and Fecha >= '" + pBasics.getFieldFromDate(OriginDate) + "' and Fecha < '" + pBasics.getFieldFromDate(FECHAMAX) + "'");
		gds_Stocks2.ActivateDataConnection(false);

		if (gds_Stocks2.GetCursor().getCursor().getCount() > 0) {
			gds_Stocks2.GetCursor().moveToFirst();
			if (!gds_Stocks2.GetCursor().isNull(0)) {
				Float DTE = gds_Stocks2.GetCursor().getFloat(0);
				Acumulado += DTE;
			}
		}

		gds_Stocks2.CloseDataConnection();
		gds_Stocks2.Destroy();

		// TPV
		gsGenericDataSource gds_Stocks3 = new gsGenericDataSource(null);
		gds_Stocks3.setConnectionId(connectionId);
		gds_Stocks3.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'TK' and Fecha >= '" + pBasics.getFieldFromDate(OriginDate) + "' and Fecha < '" + pBasics.getFieldFromDate(FECHAMAX) + "'");
		gds_Stocks3.ActivateDataConnection(false);

		if (gds_Stocks3.GetCursor().getCursor().getCount() > 0) {
			gds_Stocks3.GetCursor().moveToFirst();
			if (!gds_Stocks3.GetCursor().isNull(0)) {
				Float DTF = gds_Stocks3.GetCursor().getFloat(0);
				Acumulado -= DTF;
			}
		}

		gds_Stocks3.CloseDataConnection();
		gds_Stocks3.Destroy();

		return Acumulado;
	}

	/**
	 * True only when both codes are non-empty, the supplier exists, and the supplier's Tarifa
	 * gives a non-zero price for the article through GetImporteArticulo with class PC. That means
	 * the supplier tariff holds a non-zero price for the article or for its parent.
	 */
	public static boolean IsArticuloOnProveedor(String articulo, String proveedor) {
		boolean RR = false;

		if ( pBasics.isNotNullAndEmpty(articulo) && pBasics.isNotNullAndEmpty(proveedor)) {

            ContentValues PROVEEDOR = cDocumento.GetProveedorByCodigo(proveedor);

			if (PROVEEDOR != null) {
				Float VALOR = GetImporteArticulo(PROVEEDOR.getAsString("Tarifa"), articulo, "PC");

				if (VALOR != 0F) {
					RR = true;
				}
			}
		}

		return RR;
	}

	/**
	 * Returns the articles whose PerteneceA names the given code, read from the main connection,
	 * or an empty list when there are none. GetArticuloStock recurses through this list.
	 */
	public static ArrayList<ContentValues> GetArticuloChildrens(String articulo) {
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(articulo) + "'");
		gds_Articulos.ActivateDataConnection(false);

		ArrayList<ContentValues> RR = new ArrayList<ContentValues>();
		gds_Articulos.GetCursor().moveToFirst();
		while (!gds_Articulos.GetCursor().getCursor().isAfterLast()) {
			RR.add(pBasics.getRecord(gds_Articulos.GetCursor().getCursor()));
			gds_Articulos.GetCursor().moveToNext();
		}

		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;
	}

	/**
	 * Copies the descriptive, price and tax fields of one line onto another while the destination
	 * is frozen. Linea, Unidades and ArticuloPertenece are not copied, so the destination keeps
	 * its own number, quantity and parent code.
	 */
	public static void DuplicateLinea(sdDocumentoLinea Origen, sdDocumentoLinea Destino) {
        Destino.Freeze();
		Destino.setCodigoArticulo(Origen.getCodigoArticulo());
		Destino.setCodigoImpuesto(Origen.getCodigoImpuesto());
		Destino.setEstado(Origen.getEstado());
		Destino.setFechaCreacion(Origen.getFechaCreacion());
		Destino.setImagenArticulo(Origen.getImagenArticulo());
		Destino.setImporteArticulo(Origen.getImporteArticulo());
		Destino.setNombreArticulo(Origen.getNombreArticulo());
		Destino.setPorcentajeDescuento(Origen.getPorcentajeDescuento());
		Destino.setPorcentajeIva(Origen.getPorcentajeIva());
		Destino.setPorcentajeRecargo(Origen.getPorcentajeRecargo());
		Destino.setTarifa(Origen.getTarifa());
		Destino.setUsuarioCreacion(Origen.getUsuarioCreacion());
		Destino.setImporteTotal(Origen.getImporteTotal());
		Destino.UnFreeze();
	}

}
