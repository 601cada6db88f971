package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class aArticulos extends gsGenericData {

	/***********************************************************
	 * ULTIMOS VALORES DEL ULTIMO ARTICULO INSERTADO
	 ***********************************************************/
	public static class cArticulos_Last{
		/**
		 * These are static, so every card in the process shares them. They stay null until the
		 * first insert is posted.
		 */
		public static String Impuestos = null;
		public static String Impuestos2 = null;
		public static String Tipo = null;
		public static String PrecioLibre = null;
		public static String Balanza = null;
	}

	/**
	 * This is an inner class, so it needs an enclosing aArticulos instance. Its records in
	 * tm_Articulos are keyed by Codigo alone.
	 */
	public class aArticulos_Card extends gsGenericData {

		public aArticulos_Card(Object theParent, Context theContext) {
			super(null);

			DataTable = "tm_Articulos";
			Claves.add("Codigo");

			context = theContext;
			setWindowParent(theParent);
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			setHelpCaption("");
			setHelpMessage("");
			setCardHeight(720);
			setCardWidth(800);
			setCardScrolling(false);

			OperationID = "articulos";
			// Field initializers run after super() and before the rest of this constructor, so
			// ODAEL_MODULE is already assigned when it is registered here.
			setOnDataActionAlternative(ODAEL_MODULE);
		}

		gsGenericDataSource TTableModificadores, TTableSuplementos, TTablePacks;

		ArrayList<ContentValues> TRANSLATION_VALUES = null;

        protected gsGenericDataSource.OnAfterPost cArticulos_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor sender, ContentValues newValues,  ContentValues oldValues) {
                // This runs on every post, insert or edit, and is keyed by the article code.
                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, newValues.getAsString("Codigo"));
                cTranslations.SaveAllTranslations("ART",  newValues.getAsString("Codigo"), TRANSLATION_VALUES);
                // Only inserts refresh the remembered defaults. Edits leave the values from the
                // last insert in place.
                if (getCardKind() == pEnum.CardKind.Insert) {
                    cArticulos_Last.Impuestos = newValues.getAsString("IVA");
                    cArticulos_Last.Impuestos2 = newValues.getAsString("IVA2");
                    cArticulos_Last.Balanza = newValues.getAsString("Balanza");
                    cArticulos_Last.PrecioLibre = newValues.getAsString("PrecioLibre");
                    cArticulos_Last.Tipo = newValues.getAsString("Tipo");
                }

                String ARTICULO = newValues.getAsString("Codigo");
                // Child tables are written only for an article with an empty PerteneceA and a
                // non-empty Codigo. An article that belongs to another one never gets its own
                // rates, properties, supplements, modifiers, packs or pad entries from here.
                if (!pBasics.isNotNullAndEmpty(newValues.getAsString("PerteneceA")) && pBasics.isNotNullAndEmpty(ARTICULO)) {
                    TableToTarifas(ARTICULO);
                    TableToPropiedades(ARTICULO);
                    TableToSuplementos(ARTICULO);
                    TableToModificadores(ARTICULO);
                    TableToPacks(ARTICULO);
                    TableToPad(ARTICULO);
                }
            }
        };

		/**************************************************************************************************************************************
		 ************************************************* LISTENER ODAEL ********************************************************************
		 ***************************************************************************************************************************************/
		public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
			@Override
			public Boolean OnDataActionExecute(gsAction action) {
				switch (action.getAction()){
				case Custom:
					if (pBasics.isEquals(action.getCodigo(), "Ed_Button_Modificar_Propiedades")){
						// A position of -1 means no property row is selected. The value dialog
						// opens only for a selected row, and its result handler relies on that
						// same row still being current.
						if (GetDataSourceFindById("propiedades").GetCursor().getCursor().getPosition() >= 0){
							// Each dialog is an inner class of a new aArticulosHelper, so a helper
							// instance is created every time one opens.
							aArticulosHelper.aArticulos_ModificarPropiedad cAMP = (new aArticulosHelper()).new aArticulos_ModificarPropiedad(getWindowParent(), context);
							cAMP.setCardCaption(cCommon.getLanguageString(R.string.Modificar_clasificacion));
							cAMP.setCardKind(pEnum.CardKind.Unbound);
							cAMP.setCardParent(getWindowParent());
							cAMP.setOnSetValueButtonClickHandler(cAMP_SetValueButtonClick);
							cAMP.Propiedad = GetDataSourceFindById("propiedades").GetCursor().getString("Codigo");
							cAMP.ValorInicial = GetDataSourceFindById("propiedades").GetCursor().getString("Valor");
							cAMP.CreateLayout("main");
						}
						else
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), "");
						return true;
					}
					else if (pBasics.isEquals(action.getCodigo(), "Ed_Button_Modificar_Suplementos")){

						aArticulosHelper.aArticulos_ModificarSuplementos cAMS = (new aArticulosHelper()).new aArticulos_ModificarSuplementos(getWindowParent(), context);
						cAMS.setCardCaption(cCommon.getLanguageString(R.string.Modificar_suplementos));
						cAMS.setCardKind(pEnum.CardKind.Unbound);
						cAMS.setCardParent(getWindowParent());
						cAMS.setOnSetValueButtonClickHandler(cAMS_SetValueButtonClick);
						// The dialog list is pre-filled with the supplements already assigned, so
						// it opens with the current selection. On an empty cursor, moveToFirst
						// leaves it after the last row and the loop adds nothing.
						cAMS.Suplementos.clear();

						GetDataSourceFindById("suplementos").GetCursor().moveToFirst();
						while (!GetDataSourceFindById("suplementos").GetCursor().getCursor().isAfterLast()){
							cAMS.Suplementos.add(GetDataSourceFindById("suplementos").GetCursor().getString("Codigo"));
							GetDataSourceFindById("suplementos").GetCursor().moveToNext();
						}

						cAMS.CreateLayout("main");

						return true;
					}
					else if (pBasics.isEquals(action.getCodigo(), "Ed_Button_Modificar_Modificadores")){
						aArticulosHelper.aArticulos_ModificarModificadores cAMM = (new aArticulosHelper()).new aArticulos_ModificarModificadores(getWindowParent(), context);
						cAMM.setCardCaption(cCommon.getLanguageString(R.string.Modificar_modificadores));
						cAMM.setCardKind(pEnum.CardKind.Unbound);
						cAMM.setCardParent(getWindowParent());
						cAMM.setOnSetValueButtonClickHandler(cAMM_SetValueButtonClick);
						// This is pre-filled from the current modifier rows the same way as the
						// supplements list above.
						cAMM.Modificadores.clear();

						GetDataSourceFindById("modificadores").GetCursor().moveToFirst();
						while (!GetDataSourceFindById("modificadores").GetCursor().getCursor().isAfterLast()){
							cAMM.Modificadores.add(GetDataSourceFindById("modificadores").GetCursor().getString("Codigo"));
							GetDataSourceFindById("modificadores").GetCursor().moveToNext();
						}

						cAMM.CreateLayout("main");

						return true;
					}
					else if (pBasics.isEquals(action.getCodigo(), "Ed_Button_Insertar_Producto")){
						// A pack type must be chosen before products can be added, because the
						// group lookup in the pack handler is filtered by it.
						if (pBasics.isNotNullAndEmpty((String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue())){
							aArticulosHelper.aArticulos_ModificarPack cAPK = (new aArticulosHelper()).new aArticulos_ModificarPack(getWindowParent(), context);
							cAPK.setCardCaption(cCommon.getLanguageString(R.string.Insertar_producto_en_el_pack));
							cAPK.setCardKind(pEnum.CardKind.Unbound);
							cAPK.setCardParent(getWindowParent());
							cAPK.TipoPack = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
							cAPK.setOnSetValueButtonClickHandler(cAPK_SetValueButtonClick);
							cAPK.CreateLayout("main");
						}
						else
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_puede_insertar_ningun_producto_hasta_que_no_se_seleccione_el_tipo_de_pack_), "");
						return true;
					}
					else if (pBasics.isEquals(action.getCodigo(), "Ed_Button_Eliminar_Producto")){
						if (GetDataSourceFindById("packs").GetCursor().getCursor().getPosition() >= 0){
							pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_el_producto_), context);
							PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object sender, pQuestion.DialogResult resultado) {
									if (resultado == pQuestion.DialogResult.OK){
										try{
											ArrayList<String> kkk = new ArrayList<String>();
											kkk.add("Codigo");
											kkk.add("Grupo");
											GetDataSourceFindById("packs").Action_Delete(kkk, null, null);
										}
										catch (Exception e) {
											Log.e("onDeletePack", e.getMessage());
										}
									}
								}
							});
							// The delete runs only inside the dialog callback, and only when the
							// answer is OK. The rows are identified by the Codigo and Grupo key
							// columns.
							PQ.Run();
							GetDataSourceFindById("packs").RefreshCursor();
						}
						else
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
						return true;
					}
				// A Custom action whose code matches none of the buttons above falls through to
				// this default and returns false, so the action is reported as not handled here.
				default:
				break;
				}

				return false;
			}
		};

		/**************************************************************************************************************************************
		 ************************************************* LISTENER CAMBIO MODIF CAMBIO ********************************************************************
		 ***************************************************************************************************************************************/

		//Packs
		aArticulosHelper.OnSetValueButtonClickPackHandler cAPK_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickPackHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, String newvaluegrupo, String newvaluearticulo) {
				// Only button 0 inserts a product. Other buttons just close the dialog.
				if (ButtonId == 0){
					try{
						// If the current article has a PerteneceA value, the handler returns
						// without touching the temporary table. With no current row (position -1),
						// it carries on.
						if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1){
							GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

							if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
								return true;
						}

						//Crear una fila
						ContentValues NEWR = new ContentValues();
						NEWR.put("Codigo", newvaluearticulo);
						NEWR.put("Grupo", newvaluegrupo);

						gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
						gds_Articulos.setConnectionId("main");

						// Only articles of Tipo '1' are accepted as pack products. An unknown code
						// is still inserted, with a placeholder name, rather than rejected.
						gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Codigo = '" + pBasics.Normalize(newvaluearticulo) + "'");
						gds_Articulos.ActivateDataConnection(false);
						if (gds_Articulos.GetCursor().getCount() > 0){
							gds_Articulos.GetCursor().moveToFirst();
							NEWR.put("Nombre", gds_Articulos.GetCursor().getString("Nombre"));
						}
						else
							NEWR.put("Nombre", "*** NO EXISTE ***");

						gsGenericDataSource gds_PacksValores = new gsGenericDataSource(null);
						gds_PacksValores.setConnectionId("main");

						String TIPOPACK = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
						gds_PacksValores.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + pBasics.Normalize(TIPOPACK)  + "' and Codigo = '" + pBasics.Normalize(newvaluegrupo) + "'");
						gds_PacksValores.ActivateDataConnection(false);
						if (gds_PacksValores.GetCursor().getCount() > 0){
							gds_PacksValores.GetCursor().moveToFirst();
							NEWR.put("NombreGrupo", gds_PacksValores.GetCursor().getString("Nombre"));
						}
						else
							NEWR.put("NombreGrupo", "*** NO EXISTE ***");

						// This appends one row per confirmation. Unlike modifiers and supplements,
						// the pack table is not cleared first.
						aArticulos_Card.this.TTablePacks.Insert("TMP_PACKS1", NEWR);
						GetDataSourceFindById("packs").RefreshCursor();

						// The lookup sources are closed only on the success path. An exception
						// above skips these lines.
						gds_PacksValores.CloseDataConnection();
						gds_PacksValores.Destroy();
						gds_Articulos.CloseDataConnection();
						gds_Articulos.Destroy();

					}
					catch(Exception E){
						// Errors are shown to the user and swallowed. The handler still returns
						// true, so the dialog treats the click as handled.
						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
					}
				}

				return true;
			}
		};

		//Modificadores
		aArticulosHelper.OnSetValueButtonClickModificadoresHandler cAMM_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickModificadoresHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> newvalue) {
				if (ButtonId == 0){
                    try {
                        if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                            GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

                            if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                                return true;
                        }

                        gsGenericDataSource gds_Modificadores = new gsGenericDataSource(null);
                        gds_Modificadores.setConnectionId("main");
                        gds_Modificadores.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                        gds_Modificadores.ActivateDataConnection(false);

                        //Borramos anteriores

                        TTableModificadores.ClearData("TMP_MODIFICADORES1");

                        for (String ROW_MODIFICADOR : newvalue) {
                            //Crear una fila
                            ContentValues NEWR = new ContentValues();
                            NEWR.put("Codigo", ROW_MODIFICADOR);
                            // This per-code query replaces the name-ordered query set above. Each
                            // code is looked up on its own, and a missing code gets a placeholder
                            // name.
                            gds_Modificadores.setQuery("SELECT * FROM t0_Modificadores where Codigo ='" + pBasics.Normalize(ROW_MODIFICADOR) + "'");
                            pCursor CU = gds_Modificadores.GetCursor();
                            if (CU.getCursor().getCount() > 0) {
                                CU.moveToFirst();
                                NEWR.put("Nombre", CU.getString("Nombre"));
                            } else
                                NEWR.put("Nombre", "*** NO EXISTE ***");

                            TTableModificadores.Insert("TMP_MODIFICADORES1", NEWR);
                        }

                        GetDataSourceFindById("modificadores").RefreshCursor();

                        gds_Modificadores.CloseDataConnection();
                        gds_Modificadores.Destroy();
                    } catch (Exception E) {
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                    }
				}

				return true;
			}
		};

		//Suplementos
		aArticulosHelper.OnSetValueButtonClickSuplementosHandler cAMS_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> newvalue) {
				if (ButtonId == 0){
					try{
						if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1){
							GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

							if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
								return true;
						}

						gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
						gds_Articulos.setConnectionId("main");
						gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre");
						gds_Articulos.ActivateDataConnection(false);

						//Borramos anteriores

						TTableSuplementos.ClearData("TMP_SUPLEMENTOS1");

						for (String ROW_SUPLEMENTO : newvalue){
							//Crear una fila
							ContentValues NEWR = new ContentValues();
							NEWR.put("Codigo", ROW_SUPLEMENTO);
							gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo ='" + pBasics.Normalize(ROW_SUPLEMENTO) + "'");
							pCursor CU = gds_Articulos.GetCursor();
							if (CU.getCursor().getCount() > 0){
								CU.moveToFirst();
								NEWR.put("Nombre", CU.getString("Nombre"));
							}
							else
								NEWR.put("Nombre", "*** NO EXISTE ***");

							TTableSuplementos.Insert("TMP_SUPLEMENTOS1", NEWR);
						}

						GetDataSourceFindById("suplementos").RefreshCursor();

						gds_Articulos.CloseDataConnection();
						gds_Articulos.Destroy();

					}
					catch(Exception E){
						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
					}
				}

				return true;
			}
		};

		//Propiedades
		aArticulosHelper.OnSetValueButtonClickPropiedadHandler cAMP_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickPropiedadHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, String newvalue) {
				// Only button 0 applies a change. Any other button returns true with nothing
				// written.
				if (ButtonId == 0){

					gsGenericDataSource gds_Propiedades_Valores= new gsGenericDataSource(null);
					gds_Propiedades_Valores.setConnectionId("main");
					gds_Propiedades_Valores.setQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '" + pBasics.Normalize(GetDataSourceFindById("propiedades").GetCursor().getString("Codigo")) + "' and Codigo = '" + pBasics.Normalize(newvalue) + "'");
					gds_Propiedades_Valores.ActivateDataConnection(false);
					pCursor RR = gds_Propiedades_Valores.GetCursor();

					// The old row is captured before Modify, so its Codigo can serve as the update
					// key.
					ContentValues ROWANT = pBasics.getRecord(GetDataSourceFindById("propiedades").GetCursor().getCursor());

					ContentValues ROW = new ContentValues();
					// A value that does not exist for this property clears both Valor and
					// Valor_Nombre to empty strings instead of keeping the old value.
					if (RR.getCount() > 0){
						RR.moveToFirst();
						ROW.put("Valor", newvalue);
						ROW.put("Valor_Nombre", RR.getString("Nombre"));
					}
					else{
						ROW.put("Valor", "");
						ROW.put("Valor_Nombre", "");
					}

					GetDataSourceFindById("propiedades").Modify("TMP_PROPIEDADES1", ROW, "Codigo = ?", new String[]{ROWANT.getAsString("Codigo")});
					GetDataSourceFindById("propiedades").RefreshCursor();

					gds_Propiedades_Valores.CloseDataConnection();
					gds_Propiedades_Valores.Destroy();
				}

				return true;
			}
		};
	}

}
