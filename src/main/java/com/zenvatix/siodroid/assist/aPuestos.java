/*
 * Manages dining zones (tm_Zonas) and the consumption posts placed in them (tm_PuestosConsumo) on
 * one Android page, backed by a master source "main" and a detail source "puestos" linked by
 * mapping the zone Codigo onto Zona_Codigo. The page has two views, "main" with button grids and
 * "grid" with a table of posts, and ChangeView actions switch between them. Handlers on the
 * sources fill Codigo_Grafico and the Imagen blob from raw drawings before inserts and edits, and
 * can cancel deletes. Actions reach ODAEL_MODULE, which opens inner cards for editing one zone,
 * editing one post or generating posts in bulk, or opens a floor-plan designer whose Accept
 * rewrites every post of the selected zone.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.sioDialogV3;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.plano.FlatDesign;

import java.util.ArrayList;

/**
 * Page module that owns the shared "main" and "puestos" sources; every inner card receives them
 * through setDataSources(getDataSources()), so cards edit the same cursors that the page grids
 * display.
 */
public class aPuestos extends gsGenericData {

	/**
	 * Holds what inflate returned in InstantiatePage so that Close can empty it later; null once
	 * closed.
	 */
	private LinearLayout TMP = null;


	// DATA EVENTS
	gsGenericDataSource.OnBeforeInsert aPuestos_OnBeforeInsert = new gsGenericDataSource.OnBeforeInsert() {
		@Override
		public Boolean onBeforeInsert(pCursor sender, ContentValues values) {
			// Registered on "puestos" in CreateDataConnection. For a new row of type PTO or DEC it
			// replaces any graphic code with that type's default (MESA.01 or PLANTA.01) and stores
			// that drawing, rendered to a bitmap, as bytes in Imagen; rows of any other type pass
			// unchanged. Returning true lets the insert go ahead. FullFillPlano detaches this
			// handler while it re-inserts designer rows, so the codes and images those rows carry
			// are kept.
			String TIPO = values.getAsString("Tipo");
			if (pBasics.isEquals("PTO", TIPO)) {
				values.put("Codigo_Grafico","MESA.01");
				values.put("Imagen",pBasics.getBytesFromImage(pBasics.getBitmapFromPicture(cCommon.getPuestoById(R.raw.mesa01,true))));
			}
			if (pBasics.isEquals("DEC", TIPO)) {
				values.put("Codigo_Grafico","PLANTA.01");
				values.put("Imagen",pBasics.getBytesFromImage(pBasics.getBitmapFromPicture(cCommon.getPuestoById(R.raw.planta01,true))));
			}

			return true;
		}
	};
	/**
	 * Runs before each edit of a post. TIPO is the effective type: the incoming value if Tipo is
	 * being set, otherwise the stored one. When the type changes, the graphic code is reset first;
	 * then a row whose effective type is PTO gets its Imagen rebuilt from Codigo_Grafico, and a
	 * row of any other type, DEC included, has Imagen set to null, even though inserts of DEC rows
	 * store a plant image.
	 */
	gsGenericDataSource.OnBeforeModify aPuestos_OnBeforeModify = new gsGenericDataSource.OnBeforeModify() {
		@Override
		public Boolean onBeforeModify(pCursor sender, ContentValues values, ContentValues oldvalues) {
			// Controlamos si ha cambiado el TIPO
			String TIPO = values.containsKey("Tipo") ? values.getAsString("Tipo") : oldvalues.getAsString("Tipo");
			String TIPOANT = oldvalues.getAsString("Tipo");
			String TIPONEW = values.getAsString("Tipo");
			// The reset follows the new type: PTO becomes MESA.01, DEC becomes PLANTA.01, FLO
			// becomes an empty code; any other type keeps the incoming code.
			if (!pBasics.isEquals(TIPOANT, TIPONEW)) {
				  if (pBasics.isEquals(TIPONEW, "PTO")) {
				  	values.put("Codigo_Grafico","MESA.01");
				  }
				  if (pBasics.isEquals(TIPONEW, "DEC")) {
				  	values.put("Codigo_Grafico","PLANTA.01");
				  }
				  if (pBasics.isEquals(TIPONEW, "FLO")) {
				  	values.put("Codigo_Grafico","");
				  }
				}

			// Si que es un puesto, tenemos que procesar el DIBUJO (TAMBIEN LO HABREMOS DE PROCESAR SI HEMOS CAMBIADO
			// EL TIPO
			if (pBasics.isEquals("PTO", TIPO)) {
				// CODE is read only from the incoming values, so an edit that does not send
				// Codigo_Grafico yields null here, nothing below matches, and recurso stays
				// mesa01.
				String CODE = values.getAsString("Codigo_Grafico");
				// Each test below stands alone, so with distinct codes at most one of them
				// matches. Example: CODE "COLUMNA.02" leaves mesa01 through the BARRA and MESA
				// tests and then sets columna02. PLANTA and MOTO codes are accepted here as well,
				// so a PTO row may be drawn as a plant or a motorbike.
				int recurso = R.raw.mesa01;

				// BARRAS
				if (pBasics.isEquals("BARRA.01", CODE)) recurso = R.raw.barra01;
				if (pBasics.isEquals("BARRA.02", CODE)) recurso = R.raw.barra02;
				if (pBasics.isEquals("BARRA.03", CODE)) recurso = R.raw.barra03;

				// MESAS
				if (pBasics.isEquals("MESA.01", CODE)) recurso = R.raw.mesa01;
				if (pBasics.isEquals("MESA.02", CODE)) recurso = R.raw.mesa02;
				if (pBasics.isEquals("MESA.03", CODE)) recurso = R.raw.mesa03;
				if (pBasics.isEquals("MESA.04", CODE)) recurso = R.raw.mesa04;
				if (pBasics.isEquals("MESA.05", CODE)) recurso = R.raw.mesa05;
				if (pBasics.isEquals("MESA.06", CODE)) recurso = R.raw.mesa06;
				if (pBasics.isEquals("MESA.07", CODE)) recurso = R.raw.mesa07;
				if (pBasics.isEquals("MESA.08", CODE)) recurso = R.raw.mesa08;
				if (pBasics.isEquals("MESA.09", CODE)) recurso = R.raw.mesa09;
				if (pBasics.isEquals("MESA.99", CODE)) recurso = R.raw.mesa99;

				// COLUMNA
				if (pBasics.isEquals("COLUMNA.01", CODE)) recurso = R.raw.columna01;
				if (pBasics.isEquals("COLUMNA.02", CODE)) recurso = R.raw.columna02;

				// PLANTA
				if (pBasics.isEquals("PLANTA.01", CODE)) recurso = R.raw.planta01;
				if (pBasics.isEquals("PLANTA.02", CODE)) recurso = R.raw.planta02;
				if (pBasics.isEquals("PLANTA.03", CODE)) recurso = R.raw.planta03;

				// MOTOS
				if (pBasics.isEquals("MOTO.01", CODE)) recurso = R.raw.moto01;
				if (pBasics.isEquals("MOTO.02", CODE)) recurso = R.raw.moto02;

				// CARGAMOS EL BLOB
				values.put("Imagen",pBasics.getBytesFromImage(pBasics.getBitmapFromPicture(cCommon.getPuestoById(recurso,true))));

			} else {
				// Si no es PTO borramos el blob para que se resetee
				values.putNull("Imagen");
			}

			return true;
		}
	};
	/**
	 * Registered on "main" and guards zone deletion. It counts the rows in the "puestos" cursor,
	 * which is tied to the current zone through the Codigo to Zona_Codigo mapping made in
	 * CreateDataConnection. If even one post is present it shows the alert and returns false to
	 * cancel the delete; an empty zone returns true.
	 */
	gsGenericDataSource.OnBeforeDelete aZonas_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
			// Consultamos los puestos que tiene asignados
			gsGenericDataSource DGT = aPuestos.this.GetDataSourceFindById("puestos");
			if (DGT.GetCursor().getCount()>0) {
				gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert,
						cCommon.getLanguageString(R.string.No_se_puede_eliminar_una_zonas_que_tiene_puestos__Elimine_primero_los_puestos_),
						"",
						aPuestos.this.context);
				return false;
			}
			return true;
		}
	};
	/**
	 * Registered on "puestos". The decision is taken by cQuestions.CanDeletePuesto, called with
	 * the zone and post code of the row; it may fill the holder with a reason. On refusal that
	 * text is shown as an alert through gsAbstractMessage and false cancels the delete.
	 */
	gsGenericDataSource.OnBeforeDelete aPuestos_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
			// Comprobamos si se puede eliminar el puesto
			cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);
			boolean puedo = cQuestions.CanDeletePuesto(values.getAsString("Zona_Codigo"), values.getAsString("Codigo"), null, mensaje);

			if (!puedo) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Alert);
				TheMensaje.setMessage(mensaje.value);
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();
				return false;
			}
			return true;
		}
	};

	// ZONAS_CARD---------------------------------------------------------------------------------------------
	public class aZonas_Card extends gsGenericData {
		/**
		 * Card for one tm_Zonas row, keyed on Codigo, 620 by 420. It is opened by ODAEL_MODULE as
		 * either an Insert card or an Edit card. Only the Insert card can also create a batch of
		 * posts for the new zone.
		 */
		public aZonas_Card(Object theParent, Context theContext) {
			super(null);

			// Nombre de la tabla
			DataTable = "tm_Zonas";

			// Definir las claves que identifican de modo único cada registro
			Claves.add("Codigo");

			// El contexto administra qué aplicación nos llamó, por ejemplo
			context = theContext;

			// Definimos cual es el WindowParent = la ventana madre
			setWindowParent(theParent);

			// Definimos el tipo de Card, el valor por defecto es GRID
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			// El texto de la ayuda
			setHelpCaption("");
			setHelpMessage("");

			// Tamaño de la ventana
			setCardHeight(420);
			setCardWidth(620);

		}

		/**
		 * Code, name and tariff editors are bound to fields of the shared "main" source.
		 */
		public void CreateFields() {

			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
			EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tarifa", null, 420, 140, 155, 65, cCommon.getLanguageString(R.string.Tarifa), GetDataSourceFindById("main").FieldCollectionFindByName("Tarifa"), "DM_TARIFAS_VENTA", 0);

			// Generacion de Puestos automaticamente
			if (this.getCardKind() == pEnum.CardKind.Insert) {
				// The field argument is null, so this number is not written to tm_Zonas.
				// cZonas_Card_OnAfterPost reads it after the zone is saved.
				EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null, 20, 220, 160, 65, cCommon.getLanguageString(R.string.Numero_de_Puestos), null, "DM_NUMERIC_0DEC", 0);
			}

		}
		/**
		 * These hooks stay empty. The card has no queries, actions or bars of its own and works on
		 * the data sources handed to it by setDataSources.
		 */
		public void CreateDataConnection() {

		}
		public void CreateActions() {

		}
		public void CreateFilterBar() {

		}
		public void CreateToolBar() {

		}
		public void CreateFooterBar() {

		}
		/**
		 * The listener goes onto the shared "main" source, so it must be paired with the removal
		 * in ManuallyDestroyComponents; if it stayed attached, later posts made from the page
		 * would still run the generation code.
		 */
		public void ManuallyCreateComponents() {

			// Para poder controlar la generacion automatica de pustos
			GetDataSourceFindById("main").addOnAfterPost(cZonas_Card_OnAfterPost);
		}
		public void ManuallyDestroyComponents() {

			// Para poder controlar la generacion automatica de pustos
			GetDataSourceFindById("main").removeOnAfterPost(cZonas_Card_OnAfterPost);

		}

		// DATA EVENTS
		protected gsGenericDataSource.OnAfterPost cZonas_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost() {
			@Override
			public void onAfterPost(pCursor sender, ContentValues newValues, ContentValues oldValues) {
				// Posts are generated only when the card was opened for Insert, and ZONA is the
				// code of the row just posted.
				if (aZonas_Card.this.getCardKind() == pEnum.CardKind.Insert) {
					String ZONA = newValues.getAsString("Codigo");

					// Cargamos el numero de puestos
					String sNUM_PUESTOS = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").GetCurrentValue();

					// The count must be a whole number from 1 to 50. Example: "12" creates 12
					// posts. Empty text, "0", "60" or "abc" create none, and the last one fails
					// parsing silently inside the catch.
					if (pBasics.isNotNullAndEmpty(sNUM_PUESTOS)) {
						try {
							int iNUM_PUESTOS = Integer.valueOf(sNUM_PUESTOS);

							if (iNUM_PUESTOS > 0 && iNUM_PUESTOS < 51) {
								ProcesaGeneracionPuestos(iNUM_PUESTOS, ZONA);
							}
						} catch (Exception ex) {}
					}
				}
			}
		};
		/**
		 * Inserts value posts into zone ZONA, each with the lowest free numeric code. NUMERO
		 * carries over from one pass to the next and is not advanced after an insert, so the next
		 * pass finds the code it just wrote and steps past it. Example: the zone already has "1"
		 * and "3", value = 3. Pass 1 skips 1 and inserts 2. Pass 2 skips 2 and 3 and inserts 4.
		 * Pass 3 skips 4 and inserts 5. Any exception returns false, and rows inserted before it
		 * are not removed here.
		 */
		protected boolean ProcesaGeneracionPuestos(int value, String ZONA) {
			boolean result = true;
			try {
				// Access al Cursor
			    gsGenericDataSource DGT = GetDataSourceFindById("puestos");

			    // Inicializamos el NUMERO con 1
				String PREFIX = "";
				int NUMERO = 1;

				// Codigo de zona con las comillas escapadas para la consulta
				String ZONA_SQL = String.valueOf(ZONA).replace("'", "''");

				for (int i = 0; i < value; i++) {
					ContentValues CV = new ContentValues();

					String VALOR = PREFIX + NUMERO;

					// Antes de dar de alta el registor hemos de comprobar que NO EXISTA
					gsGenericDataSource FORE = new gsGenericDataSource(null);
					FORE.setConnectionId("main");
					FORE.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '" + ZONA_SQL + "' and Codigo = '" +  VALOR + "'");
					while (FORE.GetCursor().getCount()>0) {
						NUMERO++;

						VALOR = PREFIX + NUMERO;
						FORE.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '" + ZONA_SQL + "' and Codigo = '" +  VALOR + "'");
						FORE.RefreshCursor();
					}
					FORE.CloseDataConnection();
					FORE.Destroy();

					// Generated posts share fixed defaults: name equal to the code, type PTO,
					// grouping S, 2 diners, and the MESA.01 drawing stored as image bytes.
					ContentValues DRIN = new ContentValues();
					DRIN.put("Zona_Codigo", ZONA);
					DRIN.put("Codigo", VALOR);
					DRIN.put("Nombre", VALOR);
					DRIN.put("Tipo", "PTO");
					DRIN.put("Agrupable", "S");
					DRIN.put("NumComensales", 2);
					DRIN.put("Codigo_Grafico", "MESA.01");
					DRIN.put("Imagen",pBasics.getBytesFromImage(pBasics.getBitmapFromPicture(cCommon.getPuestoById(R.raw.mesa01,true))));
					DGT.Insert("tm_PuestosConsumo", DRIN);
				}

				// Refrescamos el cursor
				DGT.RefreshCursor();

			} catch (Exception ex) {
				result = false;
			}

			return result;
		}

	}
	// -------------------------------------------------------------------------------------------------------

	// PUESTOS_CARD-------------------------------------------------------------------------------------------
	public class aPuestos_Card extends gsGenericData {
		public String WhereCondition;

		/**
		 * Card for one tm_PuestosConsumo row. The key is the pair Zona_Codigo plus Codigo, so the
		 * same post code may appear in different zones. It is opened from the page actions and
		 * also from the floor-plan designer.
		 */
		public aPuestos_Card(Object theParent, Context theContext) {
			super(null);

			// El tipo de operación (importante a la hora de los permisos de usuario)
			OperationID = "puestos";

			// Nombre de la tabla
			DataTable = "tm_PuestosConsumo";

			// Definir las claves que identifican de modo único cada registro
			Claves.add("Zona_Codigo");
			Claves.add("Codigo");

			// El contexto administra qué aplicación nos llamó, por ejemplo
			context = theContext;

			// Definimos cual es el WindowParent = la ventana madre
			setWindowParent(theParent);

			// Definimos el tipo de Card, el valor por defecto es GRID
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			// El texto de la ayuda
			setHelpCaption("");
			setHelpMessage("");

			// Tamaño de la ventana
			setCardHeight(360);
			setCardWidth(620);

		}

		/**
		 * The editors are bound to fields of "puestos". The Insert and Edit cards differ only in
		 * Ed_Zona: the non-insert variant passes an extra true argument to EditorAdd.
		 */
		public void CreateFields() {

			EditorAdd("puestos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("puestos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
			EditorAdd("puestos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("puestos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
			EditorAdd("puestos", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 20, 200, 125, 65, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("puestos").FieldCollectionFindByName("Tipo"), "DM_TIPO_PUESTO", 0);
			if (this.getCardKind() == pEnum.CardKind.Insert) {
				EditorAdd("puestos", pEnum.EditorKindEnum.ComboBox, "Ed_Zona", null, 220, 200, 125, 65, cCommon.getLanguageString(R.string.Zona), GetDataSourceFindById("puestos").FieldCollectionFindByName("Zona_Codigo"), "DM_ZONAS", 0);
			}
			else {
				EditorAdd("puestos", pEnum.EditorKindEnum.ComboBox, "Ed_Zona", null, 220, 200, 125, 65, cCommon.getLanguageString(R.string.Zona), GetDataSourceFindById("puestos").FieldCollectionFindByName("Zona_Codigo"), "DM_ZONAS", true, 0);
			}

			EditorAdd("puestos", pEnum.EditorKindEnum.Edit, "Ed_comensales", null, 20, 260, 125, 65, cCommon.getLanguageString(R.string.N_Comensales), GetDataSourceFindById("puestos").FieldCollectionFindByName("NumComensales"), "DM_NUMERIC_0DEC", 0);
			EditorAdd("puestos", pEnum.EditorKindEnum.Switch, "Ed_Agrupable", null, 220, 274, 130, 65, cCommon.getLanguageString(R.string.Agrupable), GetDataSourceFindById("puestos").FieldCollectionFindByName("Agrupable"), "DM_AGRUPABLE",  0);

		}
		public void CreateDataConnection() {

		}
		public void CreateActions() {

		}
		public void CreateFilterBar() {

		}
		public void CreateToolBar() {

		}
		public void CreateFooterBar() {

		}
	}
	// -------------------------------------------------------------------------------------------------------

	// APUESTOS_CARDGENERA------------------------------------------------------------------------------------
	public class aPuestos_CardGenera extends gsGenericData {

		gsEditor jADFamilias;
		public String WhereCondition;

		/**
		 * Unbound card opened by GoGenerar (CardKind.Unbound). It asks for a count and, on Ok,
		 * adds that many posts to the zone that is current in "main".
		 */
		public aPuestos_CardGenera(Object theParent, Context theContext) {
			super(null);


			// Nombre de la tabla
			DataTable = "tm_Puestos";

			// Definir las claves que identifican de modo único cada registro
			Claves.add("Codigo");

			// El contexto administra qué aplicación nos llamó, por ejemplo
			context = theContext;

			// Definimos cual es el WindowParent = la ventana madre
			setWindowParent(theParent);

			// Definimos el tipo de Card, el valor por defecto es GRID
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			// El texto de la ayuda
			setHelpCaption("");
			setHelpMessage("");

			// Tamaño de la ventana
			setCardHeight(360);
			setCardWidth(620);

		}

		/**
		 * Both editors have null fields, so nothing on this card is bound to a record.
		 * Ed_Referencia is only read in Method_Unbound_Ok.
		 */
		public void CreateFields() {

			EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Label", null, 20, 80, 340, 100, cCommon.getLanguageString(R.string.INFOGENERARPUESTOS), null, null, 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null, 20, 220, 160, 65, cCommon.getLanguageString(R.string.Numero_de_Puestos), null, "DM_NUMERIC_0DEC", 0);


		}
		public void CreateDataConnection() {

		}
		public void CreateActions() {

		}
		public void CreateFilterBar() {

		}
		public void CreateToolBar() {

		}
		public void CreateFooterBar() {

		}

		// EVENTS---------------------------------------------------------------------------------------------
		@Override
		protected void Method_Unbound_Ok(Object sender, gsEditor editor) {
			// Cargamos el numero de puestos
			gsEditor JAD = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");

			// Empty input, and text that Integer.parseInt rejects, both show the "enter the
			// number" alert and leave the card open. No 1 to 50 limit applies here: "0" runs no
			// loop passes and still reports success. Only after a successful generation does
			// control go on to super.Method_Unbound_Ok.
			try {
				if (pBasics.isNotNullAndEmpty((String) JAD.GetCurrentValue())) {
					int value = Integer.parseInt((String) JAD.GetCurrentValue());





					// Procesamos la generacion de puestos
					if (!ProcesaGeneracionPuestos(value)) {
						gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_crear_los_puestos_), "", context);
					}
					else
					{
						gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Los_puestos_se_han_creado_correctamente_), "", context);

						super.Method_Unbound_Ok(sender,editor);
					}
				}
				else
				{
					gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Introduzca_el_numero_de_puestos_a_crear_), "", context);
				}
			}
			catch (Exception ex) {
				gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Introduzca_el_numero_de_puestos_a_crear_),"",context);
			}
		}
		/**
		 * Same numbering scheme as the zone card's ProcesaGeneracionPuestos, shown there with a
		 * worked trace, but the zone comes from the current row of "main". If no row is current
		 * (position below 0) nothing is inserted, and the method still refreshes "puestos" and
		 * returns true.
		 */
		protected boolean ProcesaGeneracionPuestos(int value) {

			boolean result = true;
			try {
				// Access al Cursor
				gsGenericDataSource DGT = GetDataSourceFindById("puestos");

				// Inicializamos el NUMERO con 1
				String PREFIX = "";
				int NUMERO = 1;

				// Cargamos el codigo de la zona
				if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0) {
					// ZONA is read once before the loop, so every generated post belongs to the
					// zone selected when Ok was pressed.
					String ZONA = GetDataSourceFindById("main").GetCursor().getString("Codigo");

					// Codigo de zona con las comillas escapadas para la consulta
					String ZONA_SQL = String.valueOf(ZONA).replace("'", "''");

					for (int i = 0; i < value; i++) {
						ContentValues CV = new ContentValues();

						String VALOR = PREFIX + NUMERO;

						// Antes de dar de alta el registor hemos de comprobar que NO EXISTA
						gsGenericDataSource FORE = new gsGenericDataSource(null);
						FORE.setConnectionId("main");
						FORE.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '" + ZONA_SQL + "' and Codigo = '" +  VALOR + "'");
						while (FORE.GetCursor().getCount()>0) {
							NUMERO++;

							VALOR = PREFIX + NUMERO;
							FORE.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '" + ZONA_SQL + "' and Codigo = '" +  VALOR + "'");
							FORE.RefreshCursor();
						}
						FORE.CloseDataConnection();
						FORE.Destroy();

						ContentValues DRIN = new ContentValues();
						DRIN.put("Zona_Codigo", ZONA);
						DRIN.put("Codigo", VALOR);
						DRIN.put("Nombre", VALOR);
						DRIN.put("Tipo", "PTO");
						DRIN.put("Agrupable", "S");
						DRIN.put("NumComensales", 2);
						DRIN.put("Codigo_Grafico", "MESA.01");
						DRIN.put("Imagen",pBasics.getBytesFromImage(pBasics.getBitmapFromPicture(cCommon.getPuestoById(R.raw.mesa01,true))));
						DGT.Insert("tm_PuestosConsumo", DRIN);
					}
				}

				// Refrescamos el cursor
				DGT.RefreshCursor();

			} catch (Exception ex) {
				result = false;
			}

			return result;
		}
		// ---------------------------------------------------------------------------------------------------

	}
	// -------------------------------------------------------------------------------------------------------



	// CREATE/DESTROY-----------------------------------------------------------------------------------------

	@SuppressWarnings("deprecation")
	public aPuestos(Object theParent, Context theContext, cSiodroidActivity form) {
		// theParent must be a LinearLayout, because InstantiatePage casts it. The help texts go to
		// the hosting activity form and not to this page.
		super(null);

		// El contexto administra qué aplicación nos llamó, por ejemplo
		context = theContext;

		// Definir las claves que identifican de modo único cada registro
		Claves.add("Codigo");

		// Inner layout
		InstantiatePage((LinearLayout)theParent,R.string.Gestion_de_Zonas_y_Puestos_de_Consumo);

		// Definimos el tipo de GenericWindow
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		// El texto de la ayuda
		form.setHelpCaption(R.string.Ayuda___Gestion_de_Zonas_y_Puestos_de_Consumo);
		form.setHelpMessage(R.string.HELPPUESTOS);
		form.setSHelpCaption("Ayuda___Gestion_de_Zonas_y_Puestos_de_Consumo");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Areas));

		// Definición del Layout de trabajo
		AddLayer(true, 250, false);
		// Two layers: the first is given 250 and the second is given -1. The toolbars in
		// CreateToolBar refer to indices 0 for zones and 1 for posts.
		AddLayer(true, -1, false);

		// Dejamos el pageLayout en Manual
		pEnum.pageLayout layout = this.PageLayout;
		this.PageLayout = pEnum.pageLayout.Manual;

		// Asignacion del MENU,FORMULARIO de trabajo y estilos de página
		this.ActivityMenu = form.ActivityMenu;
		// The page shares its menu and form with the host activity. The ODAEL_MODULE handler is
		// then installed as the route by which Insert, Edit and Custom actions reach this class.
		this.ActivityForm = (cSiodroidActivity)form;

		// ACTIONS-------------------------------------------
		setOnDataActionAlternative(ODAEL_MODULE);
	}

	/**
	 * LayoutInflater.inflate(resource, root) with a non-null root attaches the inflated tree to
	 * root and returns root itself. TMP is therefore the parent LinearLayout, and Close clears
	 * that parent. viewRoot is pointed at the body container, and the caption is set in bold on
	 * the page header and also as the card caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
		// INFLANDO TODOS LOS ELEMENTOS
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage,root);

		// viewRoot
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

		// Caption
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		this.setCardCaption(cCommon.getLanguageString(idcaption));
	}

	/**
	 * super.Close runs first, then every child view is removed from the host layout. Setting TMP
	 * to null makes a second Close skip this block.
	 */
	public void Close() {
		super.Close();

		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	@Override
	public void CreateFields() {

		FieldAdd("main", "Codigo", "DM_CODIGO_20", true,false, true).setFieldDomainNext("NEXT_ZONA");
		FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
		FieldAdd("main", "Tarifa", "DM_TARIFAS_VENTA", true, false);

		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Zonas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Zonas), GetDataSourceFindById("main"), true,"",0);
		gsEditor jADZonas = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Zonas");
		jADZonas.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jADZonas.setGridItemsType("Imageless");
		jADZonas.setGridCellsCanDecreaseSize(false);
		jADZonas.setGridCellsCanIncreaseSize(false);
		jADZonas.setGridCols(1);
		jADZonas.setGridColsLow(2);
		jADZonas.setGridRows(10);
		jADZonas.setGridItemsWidth(100);
		jADZonas.setGridItemsHeight(40);
		jADZonas.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
		jADZonas.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		jADZonas.setFieldImage(null);
		jADZonas.setFieldOrder(null);
		jADZonas.setFieldSelected(null);
		jADZonas.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
		jADZonas.setGridCanChangeValues(false);

		FieldAdd("puestos", "Codigo", "DM_CODIGO_20",true, false, true).setFieldDomainNext("NEXT_PUESTO");
		FieldAdd("puestos", "Zona_Codigo", "DM_CODIGO_20",true, false);
		FieldAdd("puestos", "Nombre", "DM_NOMBRE_60",true, false);
		FieldAdd("puestos", "Tipo", "DM_TIPO_PUESTO",true, false, "PTO");
		FieldAdd("puestos", "NumComensales", "DM_NUMERIC_0DEC", false, false);
		FieldAdd("puestos", "Agrupable", "DM_AGRUPABLE",true, false, "S");
		FieldAdd("puestos", "Imagen", "DM_IMAGEN", false, false);

		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 100, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false,"",1);

		// The floor-plan button exists only under the SIODROIDPRO or SIODROIDSERVER license. The
		// action binding further down is wrapped in the same test, so the two conditions must be
		// changed together.
		if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDPRO || cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER)
			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonDesigner", null, 160, 90, 100, 60, cCommon.getLanguageString(R.string.Plano), GetDataSourceFindById("main"), false,"",1);

		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Puestos", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Puestos), GetDataSourceFindById("puestos"), false,"",1);
		gsEditor jADPuestos = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Puestos");
		jADPuestos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jADPuestos.setGridItemsType("Button");
		jADPuestos.setGridCellsCanDecreaseSize(true);
		jADPuestos.setGridCellsCanIncreaseSize(true);
		jADPuestos.setGridCols(7);
		jADPuestos.setGridColsLow(2);
		jADPuestos.setGridRows(5);
		jADPuestos.setGridItemsWidth(75);
		jADPuestos.setGridItemsHeight(75);
		jADPuestos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
		jADPuestos.setFieldCodigo(GetDataSourceFindById("puestos").FieldCollectionFindByName("Codigo"));
		jADPuestos.setFieldImage(GetDataSourceFindById("puestos").FieldCollectionFindByName("Imagen"));
		jADPuestos.setFieldOrder(null);
		jADPuestos.setFieldSelected(null);
		jADPuestos.setFieldTexto(GetDataSourceFindById("puestos").FieldCollectionFindByName("Nombre"));
		jADPuestos.setGridCanChangeValues(false);

		// ACTIONS
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));
		if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDPRO || cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER)
			GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonDesigner").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("GoDesigner"));

		// GRID VIEW-----------------------------------------------------------------------------------------------------------
		EditorAdd("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Zonas", null, 0, 0, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Zonas), GetDataSourceFindById("main"), true,"",0);
		gsEditor jADZonasGrid = GetDataViewFindById("grid").EditorCollectionFindByName("Grv_Zonas");
		jADZonasGrid.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jADZonasGrid.setGridItemsType("Imageless");
		jADZonasGrid.setGridCellsCanDecreaseSize(false);
		jADZonasGrid.setGridCellsCanIncreaseSize(false);
		jADZonasGrid.setGridCols(1);
		jADZonasGrid.setGridColsLow(2);
		jADZonasGrid.setGridRows(10);
		jADZonasGrid.setGridItemsWidth(100);
		jADZonasGrid.setGridItemsHeight(40);
		jADZonasGrid.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		jADZonasGrid.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		jADZonasGrid.setFieldImage(null);
		jADZonasGrid.setFieldOrder(null);
		jADZonasGrid.setFieldSelected(null);
		jADZonasGrid.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
		jADZonasGrid.setGridCanChangeValues(false);

		EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 100, 60, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false,"",1);

		if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDPRO || cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER)
			EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonViewDesigner", null, 160, 90, 100, 60, cCommon.getLanguageString(R.string.Plano), GetDataSourceFindById("main"), false,"",1);

		EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Puestos", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Puestos), GetDataSourceFindById("puestos"), true,"",1);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Puestos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("puestos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 1);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Puestos"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("puestos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 1);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_NumComensales", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Puestos"), 50, 210, 100, cCommon.getLanguageString(R.string.Comensales), GetDataSourceFindById("puestos").FieldCollectionFindByName("NumComensales"), "DM_NUMERIC_0DEC", 1);

		// ACTIONS
		GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
		if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDPRO || cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER)
			GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonViewDesigner").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("GoDesigner"));

	}
	@Override
	public void CreateDataConnection() {

		// "main" lists zones and "puestos" lists posts, both ordered by name on connection "main".
		// The posts query passes an extra true argument.
		QueryAdd("main", "SELECT * FROM tm_Zonas order by Nombre", "main");
		QueryAdd("puestos", "SELECT * FROM tm_PuestosConsumo order by Nombre", "main",true);

		// The subscriptor maps Codigo of "main" onto Zona_Codigo of "puestos". The zone delete
		// guard and the designer both rely on this link.
		gsSubscriptor scriptor = new gsSubscriptor();
		scriptor.setSubscriptorName("name");
		scriptor.setSubscriptorDestination(GetDataSourceFindById("puestos"));

		gsSubscriptorSource ssource = scriptor.AddSource("zona", GetDataSourceFindById("main"));
		ssource.AddFieldMap("Codigo", "Zona_Codigo");
		ssource.AttachBinding();

		// Asignacion de eventos
		GetDataSourceFindById("main").addOnBeforeDelete(aZonas_OnBeforeDelete);
		GetDataSourceFindById("puestos").addOnBeforeDelete(aPuestos_OnBeforeDelete);
		GetDataSourceFindById("puestos").addOnBeforeModify(aPuestos_OnBeforeModify);
		GetDataSourceFindById("puestos").addOnBeforeInsert(aPuestos_OnBeforeInsert);

	}
	@Override
	public void CreateActions() {

		// Default action sets are created per view and source. The ChangeView actions switch
		// "main" and "grid" into each other, and GoDesigner is defined in both views.
		CreateDefaultActions("mainzonas", "main");
		CreateDefaultActions("mainpuestos", "puestos");

		CreateDefaultActions("gridzonas", "main");
		CreateDefaultActions("gridpuestos", "puestos");

		ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
		ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

		ActionAdd("main", 0, "GoDesigner", "GoDesigner", pEnum.ToolBarAction.Custom, "main");
		ActionAdd("grid", 0, "GoDesigner", "GoDesigner", pEnum.ToolBarAction.Custom, "main");

		if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", ""))
		{
			ActionAdd("mainpuestos", 3, "Generar", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom, "puestos", "completar");
			ActionAdd("gridpuestos", 3, "Generar", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom, "puestos", "completar");
		}
		else
		{
			ActionAdd("mainpuestos", 3, "Generar", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom, "puestos", "completar_black");
			ActionAdd("gridpuestos", 3, "Generar", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom, "puestos", "completar_black");
		}


		// CAPTIONS PROPIOS
		GetDataActionFindById("mainzonas").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Zona));
		GetDataActionFindById("gridzonas").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Zona));

		GetDataActionFindById("mainpuestos").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Puesto));
		GetDataActionFindById("gridpuestos").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Puesto));

	}
	@Override
	public void CreateToolBar() {
		CreateDefaultToolBar("mainzonas", "main","mainzonas", 0,"main");
		CreateDefaultToolBar("mainpuestos", "puestos","mainpuestos", 1,"main");

		CreateDefaultToolBar("gridzonas", "main","gridzonas", 0,"grid");
		CreateDefaultToolBar("gridpuestos", "puestos","gridpuestos", 1,"grid");

		// Generar is looked up by name, so this relies on CreateActions having already registered
		// it for both post action sets.
		ToolBarActionAdd("mainpuestos", GetDataActionFindById("mainpuestos").ActionCollectionFindByName("Generar"));
		ToolBarActionAdd("gridpuestos", GetDataActionFindById("gridpuestos").ActionCollectionFindByName("Generar"));

	}
	@Override
	public void CreateFilterBar() {

	}
	@Override
	public void CreateFooterBar() {

	}
	// -------------------------------------------------------------------------------------------------------


	// EVENTS-------------------------------------------------------------------------------------------------
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			// Insert and Edit open aZonas_Card for the "main" source or aPuestos_Card for
			// "puestos", each built on the page's own data sources. Custom actions are dispatched
			// by code. Other kinds return false, while every Insert, Edit or Custom action returns
			// true, even when no branch matched.
			switch (action.getAction()) {
				// DEFAULT ACTIONS
				case Insert:
					if (pBasics.isEquals(action.getDataSourceId(), "main"))	{
						// Componemos la ventana y la mostramos
						aZonas_Card cIF_I = new aZonas_Card(getWindowParent(), context);
						cIF_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Zona));
						cIF_I.setCardKind(pEnum.CardKind.Insert);
						cIF_I.setCardParent(getWindowParent());
						cIF_I.setDataSources(getDataSources());
						cIF_I.CreateLayout("main");
					}
					if (pBasics.isEquals(action.getDataSourceId(), "puestos"))	{
						// Componemos la ventana y la mostramos
						aPuestos_Card cIF_I = new aPuestos_Card(getWindowParent(), context);
						cIF_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Puesto));
						cIF_I.setCardKind(pEnum.CardKind.Insert);
						cIF_I.setCardParent(getWindowParent());
						cIF_I.setDataSources(getDataSources());
						cIF_I.CreateLayout("puestos");
					}
					break;

				case Edit:
					if (pBasics.isEquals(action.getDataSourceId(), "main"))	{
						// Componemos la ventana y la mostramos
						aZonas_Card cIF_I = new aZonas_Card(getWindowParent(), context);
						cIF_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Zona_existente));
						cIF_I.setCardKind(pEnum.CardKind.Edit);
						cIF_I.setCardParent(getWindowParent());
						cIF_I.setDataSources(getDataSources());
						cIF_I.CreateLayout("main");
					}
					if (pBasics.isEquals(action.getDataSourceId(), "puestos"))	{
						// Componemos la ventana y la mostramos
						aPuestos_Card cIF_I = new aPuestos_Card(getWindowParent(), context);
						cIF_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Puesto_existente));
						cIF_I.setCardKind(pEnum.CardKind.Edit);
						cIF_I.setCardParent(getWindowParent());
						cIF_I.setDataSources(getDataSources());
						cIF_I.CreateLayout("puestos");
					}
					break;

				case Custom:
					if (pBasics.isEquals(action.getCodigo(), "GoDesigner")) GoDesigner();
					if (pBasics.isEquals(action.getCodigo(), "Generar")) GoGenerar();
					break;

				default:
					return false;
			}
			return true;
		}
	};

	/**
	 * Needs a current zone row (position 0 or higher on the underlying cursor); otherwise it shows
	 * the "no zone selected" alert and opens nothing.
	 */
	void GoDesigner() {
		if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0) {
			String ZONA = GetDataSourceFindById("main").GetCursor().getString("Codigo");
			FullFillPlano(ZONA);
		}
		else
		{
			gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_Zona_seleccionada_), "", context);
		}
	}
	/**
	 * Uses the same current-zone guard as GoDesigner before opening the unbound generation card.
	 */
	void GoGenerar() {
		if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0) {
			// Componemos la ventana y la mostramos
			aPuestos_CardGenera cI_I = new aPuestos_CardGenera(getWindowParent(), context);
			cI_I.setCardCaption(cCommon.getLanguageString(R.string.Generar_Puestos));
			cI_I.setCardKind(pEnum.CardKind.Unbound);
			cI_I.setCardParent(getWindowParent());
			cI_I.setDataSources(getDataSources());
			cI_I.CreateLayout("main");
		}
		else
		{
			gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_Zona_seleccionada_), "", context);
		}
	}

	// --------------------------------------------------------------------------------------------------------

	private void FullFillPlano(String ZONA) {

		// CREAMOS UN POPUP
		sioDialogV3 POPUP = new sioDialogV3(context);

		// Builds a floor-plan dialog for zone ZONA. It has a Plano body, an Accept and a Cancel
		// footer, and a FlatDesign canvas loaded with every row currently in "puestos". The canvas
		// is opened with show at the end of the method.
		POPUP.setDialogKind(pEnum.sioDialogKind.Plano);

		// Footer: botones de aceptar y cancelar
		gsEditButtonSimple aEB = new gsEditButtonSimple(context);
		gsEditor EDaEB = new gsEditor();
		EDaEB.setWebClass("MODIFY");
		aEB.setEditor(EDaEB);
		aEB.setCaption(gsGenericCommon.getMasterLanguageString("Aceptar"));
		aEB.CreateVisualComponent();
		POPUP.AddFooterComponent(aEB);
		gsEditButtonSimple aEB1 = new gsEditButtonSimple(context);
		gsEditor EDaEB1 = new gsEditor();
		EDaEB1.setWebClass("CANCEL");
		aEB1.setEditor(EDaEB1);
		aEB1.setCaption(gsGenericCommon.getMasterLanguageString("Cancelar"));
		aEB1.CreateVisualComponent();
		POPUP.AddFooterComponent(aEB1);
		// The footer buttons are added before CreateView. The footer is then sized 2 by 1 for the
		// two buttons before EndFooter.
		POPUP.CreateView();
		POPUP.SetFooterDimension(2, 1);
		POPUP.EndFooter();

		// VAMOS A CARGAR EL LIENZO DE TRABAJO
		ArrayList<ContentValues> data = new ArrayList<>();

		// Copies every row of the "puestos" cursor into data with pBasics.getRecord, walking until
		// after the last row. The cursor is left past its last row.
		GetDataSourceFindById("puestos").GetCursor().moveToFirst();
		while (!GetDataSourceFindById("puestos").GetCursor().getCursor().isAfterLast())  {
			ContentValues CV = pBasics.getRecord(GetDataSourceFindById("puestos").GetCursor().getCursor());
			data.add(CV);

			GetDataSourceFindById("puestos").GetCursor().moveToNext();
		}

		// DESIGNER
		final FlatDesign DF = new FlatDesign(context, POPUP.bodyfix, data);
		// When the designer asks for a new element, an Insert post card opens. A one-time
		// OnAfterInsert handler is attached just before CreateLayout, so the row saved from that
		// card reaches DF.addNewPuesto together with the chosen image and scale. Both the dismiss
		// listener and the close listener detach the handler and move "puestos" back to its first
		// row.
		DF.setOnFlatDesignListener(new FlatDesign.OnFlatDesignListener() {
			@Override
			public boolean onCreateNewElement(final int image, final float scale) {
				// DEFINICION DEL EVENTO
				gsGenericDataSource.OnAfterInsert OAI = new gsGenericDataSource.OnAfterInsert() {
					@Override
					public void onAfterInsert(pCursor sender, final ContentValues values) {
						// Invocamos la creacion de elemento;

						Handler uiHandler = new Handler();
						// The new Handler is bound to the looper of the thread that creates it.
						// Posting defers addNewPuesto until after the insert call has returned.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								DF.addNewPuesto(values, image, scale);
							}});
					}
				};

				// Componemos la ventana de mantenimiento de puesto
				aPuestos_Card cIF_I = new aPuestos_Card(getWindowParent(), context);
				cIF_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Puesto));
				cIF_I.setCardKind(pEnum.CardKind.Insert);
				cIF_I.setCardParent(getWindowParent());
				cIF_I.setDataSources(getDataSources());
				cIF_I.setOnDialogDismissListener(new gsGenericData.OnDialogDismissListener() {
					@Override
					public void DialogDismiss(DialogInterface dialog) {
						GetDataSourceFindById("puestos").removeOnAfterInsert(OAI);
						GetDataSourceFindById("puestos").GetCursor().moveToFirst();
					}
				});
				cIF_I.setOnWindowCloseListener(new OnWindowCloseListener() {
					@Override
					public void Listener(boolean result) {
						GetDataSourceFindById("puestos").removeOnAfterInsert(OAI);
						GetDataSourceFindById("puestos").GetCursor().moveToFirst();
					}
				});
				GetDataSourceFindById("puestos").addOnAfterInsert(OAI);
				cIF_I.CreateLayout("puestos");
				return false;
			}
		});

		// Footer: Eventos
		aEB.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				// After confirmation, every tm_PuestosConsumo row of the zone current in "main" is
				// deleted through a new data source. No delete handler is attached to that source,
				// so aPuestos_OnBeforeDelete is not consulted. Each row from DF.getContentValues
				// is then inserted with the BeforeInsert handler detached, so its own graphic code
				// and image are kept. The handler is attached again after the refresh, and the
				// dialog is closed.
				pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_guardar_los_cambios_realizados_), context);

				if (PQ.Run()) {
					// A limpiar el basurero
					gsGenericDataSource DS = new gsGenericDataSource(null);
					DS.setConnectionId("main");
					DS.ActivateDataConnection(false);
					// The zone code goes in as a bound argument to the "?" placeholder, so quotes
					// in it need no escaping.
					DS.Delete("tm_PuestosConsumo", "Zona_Codigo = ?", new String[] {GetDataSourceFindById("main").GetCursor().getString("Codigo")});
					DS.CloseDataConnection();
					DS.Destroy();

					// Insertamos los puestos del plano sin el evento de BeforeInsert
					GetDataSourceFindById("puestos").removeOnBeforeInsert(aPuestos_OnBeforeInsert);
					for (ContentValues CV : DF.getContentValues()) {
						GetDataSourceFindById("puestos").Insert("tm_PuestosConsumo", CV);
					}
					GetDataSourceFindById("puestos").RefreshCursor();

					GetDataSourceFindById("puestos").addOnBeforeInsert(aPuestos_OnBeforeInsert);

					// Cerramos
					POPUP.dismiss();
				}
			}
		});
		aEB1.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				// Discarding writes nothing: it only reloads "puestos" and closes the dialog after
				// confirmation.
				pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_descatar_los_cambios_realizados_), context);

				if (PQ.Run()) {
					GetDataSourceFindById("puestos").RefreshCursor();

					// Cerramos
					POPUP.dismiss();
				}
			}
		});

		POPUP.show();

	}
}
