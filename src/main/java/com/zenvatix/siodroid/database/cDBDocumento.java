/*
 * Runs document deletion, saving and creation against the syDocumentos sync layer on AsyncTask
 * background threads, and fills a document line's name and price from article data. Each task
 * stores its input in DATA inside doInBackground and reduces the sync reply to a syResult. Back on
 * the UI thread, onPostExecute calls one of the static *Completed methods, which shows an error
 * toast for any result other than syOK, and then notifies the optional listener. That listener is
 * read only in onPostExecute, so it must be set before the task finishes.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoCabecera;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.commons.syncro.syAdmin;
import com.zenvatix.siodroid.commons.syncro.syDocumentos;
import com.zenvatix.siodroid.commons.syncro.syDocumentos.syResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class cDBDocumento {
	
	/**
	 * Input for a deletion: the document class, its number and whether the training data set is
	 * targeted, all passed unchanged to syDocumentos.deleteDocumento.
	 */
	public static class cCommDeleteDocumentoData {

		public String CLASE;
		public Integer CODIGO;
		public Boolean TRAINING;
	}

	public static class cCommDeleteDocumento extends AsyncTask<cCommDeleteDocumentoData, String, syDocumentos.syResult> {

		private cCommDeleteDocumentoData DATA;
		/**
		 * Raw reply of deleteDocumento, kept as a field because onPostExecute checks its type
		 * again to decide whether to report through DeleteDocumentoCompleted.
		 */
		private Object RESULT_TMP;
		private syDocumentos.syResult OPResult;
		private OncCommCompleted oncCommCompleted = null;

		/**
		 * Maps the raw reply: null gives syERROR, the string "IOERROR" in any letter case gives
		 * syIOERROR, any other string gives syERROR, and any non-string object gives syOK. For
		 * example, a reply of "ioerror" yields syIOERROR.
		 */
		private syDocumentos.syResult RunThread() {

			RESULT_TMP = syDocumentos.deleteDocumento(DATA.TRAINING, DATA.CLASE, DATA.CODIGO);
			if (RESULT_TMP == null) {
				OPResult = syResult.syERROR;
			} else if (RESULT_TMP instanceof String) {
				String RR = (String) RESULT_TMP;
				if ("IOERROR".equalsIgnoreCase(RR)) {
					OPResult = syResult.syIOERROR;
				} else {
					OPResult = syResult.syERROR;
				}
			} else {
				OPResult = syResult.syOK;
			}

			return OPResult;
		}

		@Override
		protected syDocumentos.syResult doInBackground(cCommDeleteDocumentoData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(syDocumentos.syResult result) {
			super.onPostExecute(result);

			// When the reply was a string, no toast is shown and only the listener hears of the
			// failure. A null reply is not a String, so it takes the else branch with syERROR and
			// does raise the toast.
			if (RESULT_TMP instanceof String) {
				if (oncCommCompleted != null) {
					oncCommCompleted.onCompleted(result, null);
				}
			} else {
				// The label is CLASE, a slash, then CODIGO converted to double and formatted by
				// cMain.dFormat.
				cDBDocumento.DeleteDocumentoCompleted(OPResult, DATA.CLASE + "/" + cMain.dFormat.format(DATA.CODIGO.doubleValue()), DATA.CLASE, DATA.CODIGO);

				if (oncCommCompleted != null) {
					oncCommCompleted.onCompleted(result, null);
				}
			}
		}

		public void SetOncCommCompleted(OncCommCompleted listener) {
			oncCommCompleted = listener;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * Shared by the delete and save tasks: deletion always passes null as the document, while
	 * saving passes the document it sent, whether or not the send succeeded.
	 */
	public interface OncCommCompleted {
		void onCompleted(syDocumentos.syResult Result, sdDocumento NewDocumento);
	}

	public static class cCommSaveDocumentoData {
		public String CLASE;
		public Boolean TRAINING;
		public sdDocumento DOCUMENTO;
	}

	public static class cCommSaveDocumento extends AsyncTask<cCommSaveDocumentoData, String, syDocumentos.syResult> {

		private cCommSaveDocumentoData DATA;
		private syDocumentos.syResult OPResult;
		private OncCommCompleted oncCommCompleted = null;

		private syDocumentos.syResult RunThread() {
			// The sync layer's result is used as is, with no extra mapping.
			OPResult = syDocumentos.saveDocumento(DATA.TRAINING, DATA.CLASE, DATA.DOCUMENTO);
			return OPResult;
		}

		@Override
		protected syDocumentos.syResult doInBackground(cCommSaveDocumentoData... params) {
			DATA = params[0];
			return RunThread();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public void SetOncCommCompleted(OncCommCompleted listener) {
			oncCommCompleted = listener;
		}

		@Override
		protected void onPostExecute(syDocumentos.syResult result) {
			super.onPostExecute(result);

			// The toast label comes from the document header's class and number, not from
			// DATA.CLASE, so both must be set on the header before the task runs.
			cDBDocumento.SaveDocumentoCompleted(OPResult, DATA.DOCUMENTO.GetCabecera().getClase() + "/" + cMain.dFormat.format(DATA.DOCUMENTO.GetCabecera().getNumDocumento().doubleValue()),
					DATA.DOCUMENTO.GetCabecera());
			if (oncCommCompleted != null) {
				oncCommCompleted.onCompleted(result, DATA.DOCUMENTO);
			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	public static class cCommCreateDocumentoData {
		public String CLASE;
		public Boolean TRAINING;
	}

	public static class cCommCreateDocumento extends AsyncTask<cCommCreateDocumentoData, String, syDocumentos.syResult> {

		public interface OnNewDocumentoListener {
			void onNewDocumentoCreated(syResult Result, sdDocumento NewDocumento);
		}

		/**
		 * Optional listener; it is called on both success and failure.
		 */
		OnNewDocumentoListener onNewDocumentoListener = null;

		public void setOnNewDocumentoListener(OnNewDocumentoListener TipoctaListener) {
			onNewDocumentoListener = TipoctaListener;
		}

		private cCommCreateDocumentoData DATA;
		/**
		 * Public so callers can read the new document after completion; it stays null when
		 * RunThread returns before building it.
		 */
		public sdDocumento DOCUMENTO;
		private syResult OPResult;

		private syResult RunThread() {

			// For the siodroid and sioges connection kinds, the server is probed first, and a
			// reply of "ERROR" or "IOERROR" stops before a number is reserved. Other kinds skip
			// this probe.
			switch (cCore.ConnectionKind) {
			case siodroid:
			case sioges:
				String R = syAdmin.getJsonServerVersion();
				if ("ERROR".equalsIgnoreCase(R)) {
					OPResult = syResult.syERROR;
					return OPResult;
				}
				if ("IOERROR".equalsIgnoreCase(R)) {
					OPResult = syResult.syIOERROR;
					return OPResult;
				} 
			}

			// The next number arrives as raw text; a null reply or exactly a quoted ERROR followed
			// by a newline counts as failure.
			String NUEVOCODIGO = syDocumentos.nextDocumento(DATA.TRAINING, DATA.CLASE);
			if (NUEVOCODIGO == null) {
				OPResult = syResult.syERROR;
				return OPResult;
			} else {
				if (NUEVOCODIGO.equals("\"ERROR\"\n")) {
					OPResult = syResult.syERROR;
					return OPResult;
				}
			}

			// Strips quotes and newlines so the text can be parsed, e.g. "15" in quotes followed
			// by a newline becomes 15. A reply that is still not an integer makes Integer.parseInt
			// throw on the background thread.
			NUEVOCODIGO = NUEVOCODIGO.replaceAll("\"", "");
			NUEVOCODIGO = NUEVOCODIGO.replaceAll("\n", "");

			DOCUMENTO = new sdDocumento();
			DOCUMENTO.GetCabecera().setClase(DATA.CLASE);
			DOCUMENTO.GetCabecera().setNumDocumento(Integer.parseInt(NUEVOCODIGO));
			// A new header starts in state "A", with a 14-digit yyyyMMddHHmmss creation stamp from
			// the device clock and the current user and tariff taken from cMain.
			DOCUMENTO.GetCabecera().setEstado("A");
			SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
			DOCUMENTO.GetCabecera().setFechaCreacion(postFormater.format(new Date()));
			DOCUMENTO.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
			DOCUMENTO.GetCabecera().setUsuarioCreacion_Nombre(cMain.USUARIO_NOMBRE);
			DOCUMENTO.GetCabecera().setTarifa(cMain.TARIFAACTUAL);
			// Only the siodroid, sioges and local kinds store the new document at once; for any
			// other kind OPResult is left as it was.
			switch (cCore.ConnectionKind) {
			case siodroid:
			case sioges:
			case local:
				OPResult = syDocumentos.saveDocumento(DATA.TRAINING, DATA.CLASE, DOCUMENTO);
				break;
			default:
				break;
			}

			// The user photo is set and UnFreeze called only after the save call, on the in-memory
			// document that is handed to the listener.
			DOCUMENTO.GetCabecera().setUsuarioCreacion_Foto(cMain.USUARIO_FOTO);
			DOCUMENTO.UnFreeze();

			return OPResult;
		}

		@Override
		protected syResult doInBackground(cCommCreateDocumentoData... params) {
			DATA = params[0];
			return RunThread();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(syResult result) {
			super.onPostExecute(result);

			// On failure CreateDocumentoCompleted gets null, but the listener still receives
			// DOCUMENTO, which may be null or a built document that failed to save.
			if (result == syResult.syOK) {
				cDBDocumento.CreateDocumentoCompleted(OPResult, DOCUMENTO);
				if (onNewDocumentoListener != null)
					onNewDocumentoListener.onNewDocumentoCreated(OPResult, DOCUMENTO);
			} else {
				cDBDocumento.CreateDocumentoCompleted(OPResult, null);
				if (onNewDocumentoListener != null)
					onNewDocumentoListener.onNewDocumentoCreated(OPResult, DOCUMENTO);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	// Doubles single quotes so the value can sit inside a SQL string literal.
	private static String escapeSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Sets the line's article name and price. Article data comes from CV1 when given, or else from
	 * a tm_Articulos query. A non-null nombre overrides the stored name. The price is zero for
	 * class "IN". With no explicit price it is looked up from the tariff. An explicit price is
	 * kept when the tariff includes tax; otherwise tax is added to it.
	 */
	public static void FillLinea(sdDocumentoLinea TL, String Tarifa, String nombre, cPersistDocArticulos.cArticulo CV1, Float price, sdDocumentoCabecera TCAB, String CLASE) {

		String IVA;
		String IVA2;
		if (CV1 == null) {
			gsGenericDataSource VACT = new gsGenericDataSource(null);
			VACT.setConnectionId("main");
			// The article code is quote-escaped before it goes into the literal.
			VACT.setQuery("SELECT Nombre, IVA, IVA2, Tipo, TipoPack, UnidadCodigo, UnidadValor from tm_Articulos where Codigo = '" + escapeSqlValue(TL.getCodigoArticulo()) + "'");
			VACT.ActivateDataConnection();

			Cursor THECURSOR = VACT.GetCursor().getCursor();
			// If no article row matches, the line's name is left unchanged.
			if (THECURSOR.getCount() > 0) {
				THECURSOR.moveToFirst();
				if (nombre == null)
					TL.setNombreArticulo(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
				else
					TL.setNombreArticulo(nombre);
				IVA = THECURSOR.getString(THECURSOR.getColumnIndex("IVA"));
				IVA2 = THECURSOR.getString(THECURSOR.getColumnIndex("IVA2"));
			}

			VACT.CloseDataConnection();
			VACT.Destroy();
		} else {
			if (nombre == null)
				TL.setNombreArticulo(CV1.nombre);
			else
				TL.setNombreArticulo(nombre);
			IVA = CV1.IVA1;
			IVA2 = CV1.IVA2;
		}

		// Tax type "1" is passed to every price calculation in this method.
		final String TIPO_IMPUESTO = "1";

		if (pBasics.isEquals("IN", CLASE))
			TL.setImporteArticulo(0.0f);
		else if (price == null) {
			if (CV1 != null) {
				// When the article has a non-empty pertenecea, the tariff price is looked up under
				// that code instead of the line's own article code.
				if (pBasics.isNotNullAndEmpty(CV1.pertenecea)) {
					TL.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa, CV1.pertenecea, TIPO_IMPUESTO, TL.getUnidades(), CV1.pertenecea, CV1.unidadvalor));
				} else {
					TL.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa, TL.getCodigoArticulo(), TIPO_IMPUESTO, TL.getUnidades(), CV1.pertenecea, CV1.unidadvalor));
				}
			} else {
				// Without CV1, PerteneceA and UnidadValor are read from
				// cTicket.GetArticuloByCodigo for the same code.
				ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
				TL.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa, TL.getCodigoArticulo(), TIPO_IMPUESTO, TL.getUnidades(), RArt.getAsString("PerteneceA"),
						RArt.getAsFloat("UnidadValor")));
			}
		} else {

			if (cCacheTarifa.GetTarifaIVAINCLUIDO(Tarifa)) {
				TL.setImporteArticulo(price);
			} else {
				if (CV1 != null) {
					TL.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(TL.getCodigoArticulo(), Tarifa, price, TIPO_IMPUESTO, TL.getUnidades(), CV1.unidadvalor));
				} else {
					ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
					TL.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(TL.getCodigoArticulo(), Tarifa, price, TIPO_IMPUESTO, TL.getUnidades(), RArt.getAsFloat("UnidadValor")));
				}
			}
		}

		if (psCommon.isExtendedLog)
			Log.d("cDBDocumento-FillLines()", "Price setted");

	}

	/**
	 * Silent on syOK. Any other result shows an error toast naming the document label built by the
	 * caller.
	 */
	public static void DeleteDocumentoCompleted(syDocumentos.syResult Correcto, String Codigo, String CLASE, Integer CODIGO) {
		switch (Correcto) {
		case syOK:
			break;
		default:
			gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Documento) + " " + Codigo + " " + cCommon.getLanguageString(R.string.noeliminado));
			break;
		}
	}

	/**
	 * Same pattern as deletion but with the "not sent" message. The header argument is not read.
	 */
	public static void SaveDocumentoCompleted(syResult Correcto, String Codigo, sdDocumentoCabecera DOCUMENTOCABECERA) {
		switch (Correcto) {
		case syOK:
			break;
		default:
			gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Documento) + " " + Codigo + " " + cCommon.getLanguageString(R.string.noenviado));
			break;
		}
	}

	/**
	 * The toast carries no document label, and the document argument is not read.
	 */
	public static void CreateDocumentoCompleted(syResult Correcto, sdDocumento DOCUMENTO) {
		switch (Correcto) {
		case syOK:
			break;
		default:
			gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.noenviado));
			break;
		}
	}
	
}
