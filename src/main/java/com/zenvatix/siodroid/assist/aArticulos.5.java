package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.aArticulosGeneraDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import java.util.ArrayList;
import java.util.Collections;

public class aArticulos extends gsGenericData {

	/**
	 * Grid of the variants generated for one parent article; Master holds that parent's code and
	 * must be set before deletes run.
	 */
	public class aArticulosDiferenciaciones extends gsGenericData {
		protected gsGenericDataSource.OnBeforeDelete cArticulosDiferenciaciones_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
			@Override
			public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
				cQuestions.Holder<String> mensaje;
				mensaje = new cQuestions.Holder<String>(null);
				boolean puedo = cQuestions.CanDeleteArticulo(values.getAsString("Codigo"), null, mensaje);

				if (!puedo) {
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, mensaje.value, "");
					return false;
				} else {
					cQuestions.DeleteArticulo(values.getAsString("Codigo"), null);
					cQuestions.RemoveArticuloDiferenciaciones(values.getAsString("Codigo"), null);
					return true;
				}
			}
		};

		protected gsGenericDataSource.OnAfterDelete cArticulosDiferenciaciones_OnAfterDelete = new gsGenericDataSource.OnAfterDelete() {
			@Override
			public void onAfterDelete(pCursor sender, ContentValues values) {
				// Refresh before counting so the row just deleted is not counted; the parent keeps
				// "S" in HasChildren only while some variant remains, otherwise the flag is
				// cleared to null.
				GetDataSourceFindById("articulos").RefreshCursor();

				if (GetDataSourceFindById("articulos").GetCursor().getCount() > 0) {
					cQuestions.SetArticuloHasChildren(Master, null, "S");
				} else {
					cQuestions.SetArticuloHasChildren(Master, null, null);
				}
			}
		};

		public String Master;

		public aArticulosDiferenciaciones(Object theParent, Context theContext) {
			super(null);

			this.DataTable = "tm_ArticulosDiferenciaciones";
			this.Claves.add("Codigo");
			this.context = theContext;
			this.setWindowParent(theParent);
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			this.setHelpCaption("");
			this.setHelpMessage("");
			this.setCardHeight(700);
			this.setCardWidth(715);
			this.PageLayout = pEnum.pageLayout.Single_Not_Scroll_Actions;
			this.setOnDataActionAlternative(ODAEL_MODULE);
		}

        public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
            @Override
            public Boolean OnDataActionExecute(gsAction action) {
                boolean result = false;

                // Edit and Custom actions are handled here and report true; any other action
                // returns false.
                switch (action.getAction()) {
                    case Edit:
                        ExecEditar();
                        return true;
                    case Custom:
                        if (pBasics.isEquals(action.getCodigo(), "Automatico")) {
                            ExecGenerar();
                            // The variant grid is refreshed after generating or deleting so it
                            // shows the new rows.
                            GetDataSourceFindById("articulos").RefreshCursor();
                        }
                        if (pBasics.isEquals(action.getCodigo(), "Delete ALL")) {
                            ExecDeleteAll();
                            GetDataSourceFindById("articulos").RefreshCursor();
                        }
                        return true;
                    default:
                        break;
                }

			return result;
		}
	};

    }
    /**
     * Card that builds every combination of selected differentiation values for the article whose
     * code is in Master. Master must be set before CreateDataConnection, and SourceRefresc before
     * OK is pressed.
     */
    public class aArticulosGenera extends gsGenericData {
        ArrayList<pButtonSimple> botones = new ArrayList<>();

        public aArticulosGenera(Object theParent, Context theContext) {
            super(null);

            this.DataTable = "tm_Familias";
            this.Claves.add("Codigo");
            this.context = theContext;
            this.setWindowParent(theParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(660);
            this.setCardWidth(920);
            this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

			this.setOnUnboundExitListener(TheCard_OnButtonClick);
		}

        public String Master;

        private String sqlLiteral(String value) {
            // String.valueOf turns a null into the text "null", so a null Master queries for that
            // literal rather than for SQL NULL. sqlEscapeString adds the surrounding quotes and
            // doubles embedded ones.
            return DatabaseUtils.sqlEscapeString(String.valueOf(value));
        }

        @Override
        public void ViewInitialized() {

        }

        @Override
        public void ManuallyDestroyComponents() {
            // Both sources are closed, destroyed and nulled; calling this twice would dereference
            // null.
            PROPIEDADES.CloseDataConnection();
            PROPIEDADES.Destroy();
            PROPIEDADES = null;

            ARTICULOS.CloseDataConnection();
            ARTICULOS.Destroy();
            ARTICULOS = null;
        }

        @Override
        public void CreateActions() {

        }

        gsGenericDataSource PROPIEDADES;
        pCursor Propiedades;
        gsGenericDataSource ARTICULOS;
        pCursor Articulos;
        public gsGenericDataSource SourceRefresc;
        public String WhereCondition;

        @Override
        public void CreateFields() {
            int Column = 0;

            Propiedades.moveToFirst();
            // One panel holds one ButtonsGrid per differentiation, named by its Codigo. That name
            // is later used to find the grid and read its selection.
            EditorAdd("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, 60, -1, -1, null, null, "DM_NOMBRE_60", 0);
            while (!Propiedades.getCursor().isAfterLast()) {
                EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, Propiedades.getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, -1, Propiedades.getString("Nombre"), GetDataSourceFindById(Propiedades.getString("Codigo")), true, "", 0);

                gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(Propiedades.getString("Codigo"));

                // Integer share of 1000, e.g. 3 differentiations give 333 each. The loop does not
                // run when there are none, so there is no division by zero.
                jADPropiedades.setWeight(1000 / Propiedades.getCount());

                jADPropiedades.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
                jADPropiedades.setGridItemsType("Permission");
                jADPropiedades.setGridCellsCanDecreaseSize(false);
                jADPropiedades.setGridCellsCanIncreaseSize(false);
                jADPropiedades.setGridCols(2);
                jADPropiedades.setGridColsLow(1);
                jADPropiedades.setGridRows(8);
                jADPropiedades.setGridItemsHeight(46.0);
                jADPropiedades.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
                // The data source looked up here is the one that CreateDataConnection registered
                // under the same Codigo.
                jADPropiedades.setFieldCodigo(GetDataSourceFindById(Propiedades.getString("Codigo")).FieldCollectionFindByName("Codigo"));
                jADPropiedades.setFieldImage(null);
                jADPropiedades.setFieldOrder(null);
                jADPropiedades.setFieldSelected(null);
                jADPropiedades.setFieldTexto(GetDataSourceFindById(Propiedades.getString("Codigo")).FieldCollectionFindByName("Nombre"));
                jADPropiedades.setGridCanChangeValues(false);
                Column++;
                Propiedades.moveToNext();
            }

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
            // Each differentiation gets its own field set and value query, keyed by its Codigo.
            // CreateFields and AddLevel rely on that key.
            PROPIEDADES = new gsGenericDataSource(null);
            PROPIEDADES.setConnectionId("main");
            PROPIEDADES.setQuery("SELECT * FROM t0_Diferenciaciones order by Nombre");
            PROPIEDADES.ActivateDataConnection(false);
            Propiedades = PROPIEDADES.GetCursor();
            Propiedades.moveToFirst();
            while (!Propiedades.getCursor().isAfterLast()) {

                FieldAdd(Propiedades.getString("Codigo"), "Codigo", "DM_CODIGO_20", true, false);
                FieldAdd(Propiedades.getString("Codigo"), "Nombre", "DM_NOMBRE_60", true, false);

                QueryAdd(Propiedades.getString("Codigo"), "SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion =" + sqlLiteral(Propiedades.getString("Codigo")) + " order by Nombre", "main", false);
                Propiedades.moveToNext();

            }


            ARTICULOS = new gsGenericDataSource(null);
            ARTICULOS.setConnectionId("main");
            // Template row for the variants: name, barcode, family and the other copied columns
            // come from this parent article.
            ARTICULOS.setQuery("SELECT * FROM tm_Articulos where Codigo =" + sqlLiteral(Master));
            ARTICULOS.ActivateDataConnection(false);
            Articulos = ARTICULOS.GetCursor();
            Articulos.moveToFirst();
        }

        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
            @Override
            public Boolean Listener(gsEditor thisEditor) {

                if (pBasics.isEquals(thisEditor.getEditorName(), "BTOK")) {
                    // With nothing selected, OK shows an alert and returns false instead of
                    // generating an article that would only carry the parent's code.
                    if (HayAlgoSeleccionado()) {
                        return ProcesaGeneracion();
                    } else {
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), "");
                    }
                } else {
                    if (pBasics.isEquals(thisEditor.getEditorName(), "BTCANCEL")) {
                        return true;
                    }
                }

                return false;
            }
        };

        protected boolean ProcesaGeneracion() {
            // Recursion starts at the first differentiation with no partial combination.
            // HayAlgoSeleccionado has already checked that at least one value is selected.
            AddLevel(null, 0);
            SourceRefresc.RefreshCursor();
            return true;
        }

        protected boolean HayAlgoSeleccionado() {
            // Walks every differentiation without stopping early and leaves the shared cursor
            // after the last row.
            boolean temporal = false;
            Propiedades.moveToFirst();
            while (!Propiedades.getCursor().isAfterLast()) {
                gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(Propiedades.getString("Codigo"));
                gsAbstractEditGridView GG = (gsAbstractEditGridView) jADPropiedades.getComponentReference();
                gsEditGridView GV = (gsEditGridView) GG.getComponent();
                ArrayList<String> VV = GV.MultiSelectedValues;
                if (VV != null && VV.size() > 0)
                    temporal = true;

                Propiedades.moveToNext();
            }
            return temporal;
        }

        // Walks the properties one level at a time and builds every combination of the selected values
        protected void AddLevel(ArrayList<aArticulosGeneraDiferenciaciones> ListaPadre, int PropiedadOrden) {
            // Each level copies the parent entries so sibling branches never add to the same list.
            ArrayList<aArticulosGeneraDiferenciaciones> Lista = new ArrayList<>();
            if (ListaPadre != null)
                for (aArticulosGeneraDiferenciaciones AGPPadre : ListaPadre) {
                    aArticulosGeneraDiferenciaciones AGP = new aArticulosGeneraDiferenciaciones();
                    AGP.OrderCBarra = AGPPadre.OrderCBarra;
                    AGP.OrderCodigo = AGPPadre.OrderCodigo;
                    AGP.PropiedadRow = AGPPadre.PropiedadRow;
                    AGP.ValorRow = AGPPadre.ValorRow;
                    Lista.add(AGP);
                }


            Propiedades.moveToPosition(PropiedadOrden);
            // The row is copied into ContentValues because the recursive calls below move the
            // shared Propiedades cursor; the copy stays valid across them.
            ContentValues ROWPropiedad = pBasics.getRecord(Propiedades.getCursor());

            gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(ROWPropiedad.getAsString("Codigo"));
            boolean HayElementosSeleccionados = false;

            gsAbstractEditGridView GG = (gsAbstractEditGridView) jADPropiedades.getComponentReference();
            gsEditGridView GV = (gsEditGridView) GG.getComponent();
            ArrayList<String> VV = GV.MultiSelectedValues;
            if (VV != null && VV.size() > 0)
                HayElementosSeleccionados = true;
            // Example: colour {R,G}, size none, fabric {S,M} gives four combinations. The size
            // level adds nothing and only passes the list on.
            if (HayElementosSeleccionados) {
                for (String VALOR : VV) {

                    // A fresh list per selected value, so each value starts its own branch of the
                    // combination.
                    ArrayList<aArticulosGeneraDiferenciaciones> ListaHija = new ArrayList<>();

                    if (Lista != null)
                        for (aArticulosGeneraDiferenciaciones AGPPadre : Lista) {
                            aArticulosGeneraDiferenciaciones AGP = new aArticulosGeneraDiferenciaciones();
                            AGP.OrderCBarra = AGPPadre.OrderCBarra;
                            AGP.OrderCodigo = AGPPadre.OrderCodigo;
                            AGP.PropiedadRow = AGPPadre.PropiedadRow;
                            AGP.ValorRow = AGPPadre.ValorRow;
                            ListaHija.add(AGP);
                        }

                    aArticulosGeneraDiferenciaciones AGP = new aArticulosGeneraDiferenciaciones();
                    AGP.OrderCBarra = ROWPropiedad.getAsInteger("PosCodBarra");
                    AGP.OrderCodigo = ROWPropiedad.getAsInteger("PosCodigo");
                    AGP.PropiedadRow = ROWPropiedad;

                    gsGenericDataSource DSO = new gsGenericDataSource(null);
                    DSO.setConnectionId("main");
                    DSO.setQuery("SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion =" + sqlLiteral(ROWPropiedad.getAsString("Codigo")) + " and Codigo = " + sqlLiteral(VALOR));
                    DSO.GetCursor();

                    // When the value row is not found, ValorRow stays unset and only a log line is
                    // written.
                    if (DSO.GetCursor().getCount() > 0) {
                        DSO.GetCursor().moveToFirst();
                        AGP.ValorRow = pBasics.getRecord(DSO.GetCursor().getCursor());
                    }else {
                        Log.e("NO EXISTE","Codigo_Diferenciacion ='" + Propiedades.getString("Codigo") + "' and Codigo = '" + VALOR+"'");
                    }

                    ListaHija.add(AGP);

                    // Below the last differentiation, the finished combination is written as an
                    // article.
                    if (PropiedadOrden < Propiedades.getCount() - 1) {
                        AddLevel(ListaHija, PropiedadOrden + 1);
                    } else {
                        ComponeDiferenciacion(ListaHija);
                    }
                }
            } else {
                // Differentiation with no selected value: the same partial list goes on unchanged.
                if (PropiedadOrden < Propiedades.getCount() - 1) {
                    AddLevel(Lista, PropiedadOrden + 1);
                } else {
                    ComponeDiferenciacion(Lista);
                }
            }
        }

        /**
         * Writes one variant article for a full combination, inserting it or updating the one
         * already stored.
         */
        protected void ComponeDiferenciacion(ArrayList<aArticulosGeneraDiferenciaciones> ListaPadre) {

            gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
            gds_Articulos.setConnectionId("main");
            gds_Articulos.setQuery("SELECT * FROM tm_Articulos where PerteneceA = " + sqlLiteral(Master));
            gds_Articulos.ActivateDataConnection(false);

            // The code suffix order follows PosCodigo and the barcode suffix order follows
            // PosCodBarra, so the list is sorted twice. Example: Master "A1" with "S" (PosCodigo
            // 1) and "R" (PosCodigo 2) gives code "A1SR".
            Collections.sort(ListaPadre, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);

            String NuevoCodigo = Master;
            Articulos.moveToFirst();

            String NuevoNombre = Articulos.getString("Nombre");
            // Name format: parent name, then each value name followed by ';' inside brackets, e.g.
            // "Camisa (Rojo;S; )".
            NuevoNombre = NuevoNombre + " (";
            for (aArticulosGeneraDiferenciaciones AGP : ListaPadre) {
                NuevoCodigo += AGP.ValorRow.getAsString("Extender_Articulo");
                NuevoNombre += AGP.ValorRow.getAsString("Nombre") + ";";
            }
            NuevoNombre += " )";

            Collections.sort(ListaPadre, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);
            String NuevoCBarra = Articulos.getString("CodBarras");
            for (aArticulosGeneraDiferenciaciones AGP : ListaPadre) {
                NuevoCBarra += AGP.ValorRow.getAsString("Extender_CodBarras");
            }

            // Looks up an existing variant of this parent with the same composed code, so
            // generating again updates it instead of duplicating it.
            gds_Articulos.setQuery("SELECT * FROM tm_Articulos where PerteneceA = " + sqlLiteral(Master) + " and Codigo = " + sqlLiteral(NuevoCodigo));
            pCursor CCC = gds_Articulos.GetCursor();

            FieldAdd("articulos", "UnidadCodigo", "DM_UNIDADES", false, false);
            FieldAdd("articulos", "UnidadValor", "DM_VISIBLE", true, false,0.0f);
            FieldAdd("articulos", "VenderSinStock", "DM_ESTADO", true, false,"A");
            FieldAdd("articulos", "VendingCode", "DM_NOMBRE_60", false, false,"");


            if (CCC.getCount()<=0) {
                ContentValues ART = new ContentValues();
                ART.put("Codigo", NuevoCodigo);
                ART.put("Nombre", NuevoNombre);
                ART.put("CodBarras", NuevoCBarra);
                ART.put("Familia", Articulos.getString("Familia"));
                ART.put("Imagen", Articulos.getBlob("Imagen"));
                ART.put("Tipo", Articulos.getString("Tipo"));
                ART.put("PrecioLibre", Articulos.getString("PrecioLibre"));
                ART.put("Balanza", Articulos.getString("Balanza"));
                ART.put("UnidadCodigo",Articulos.getString("UnidadCodigo"));
                ART.put("UnidadValor",0.0f);
                ART.put("VenderSinStock",Articulos.getString("VenderSinStock"));
                ART.put("VendingCode","");
                ART.put("Estado", Articulos.getString("Estado"));
                ART.put("PerteneceA", Master);
                ART.put("Orden", 0);
                ART.put("Favorito", "");
                ART.put("UVendidas", 0);
                ART.put("IVA", Articulos.getString("IVA"));

                // A generated variant never has children of its own.
                ART.putNull("HasChildren");

                gds_Articulos.Insert("tm_Articulos", ART);
            }else{
                ContentValues ART = new ContentValues();
                ART.put("Codigo", NuevoCodigo);
                ART.put("Nombre", NuevoNombre);
                ART.put("CodBarras", NuevoCBarra);
                ART.put("Familia", Articulos.getString("Familia"));
                ART.put("Imagen", Articulos.getBlob("Imagen"));
                ART.put("Tipo", Articulos.getString("Tipo"));
                ART.put("PrecioLibre", Articulos.getString("PrecioLibre"));
                ART.put("Estado", Articulos.getString("Estado"));
                ART.put("Balanza", Articulos.getString("Balanza"));
                ART.put("UnidadCodigo",Articulos.getString("UnidadCodigo"));
                ART.put("UnidadValor",0.0f);
                ART.put("VenderSinStock",Articulos.getString("VenderSinStock"));
                ART.put("VendingCode","");
                ART.put("PerteneceA", Master);
                ART.put("Orden", 0);
                ART.put("Favorito", "");
                ART.put("UVendidas", 0);
                ART.put("IVA", Articulos.getString("IVA"));

                ART.putNull("HasChildren");

                // The update is matched on Codigo only. Unlike the lookup query, it does not also
                // filter on PerteneceA.
                gds_Articulos.Modify("tm_Articulos", ART, "Codigo = ?", new String[]{NuevoCodigo});
            }

            gds_Articulos.RefreshCursor();
            gds_Articulos.CloseDataConnection();
            gds_Articulos.Destroy();


            cQuestions.CreateArticuloDiferenciaciones(NuevoCodigo, null, ListaPadre);
            // The parent is always flagged as having children after any variant is written.
            cQuestions.SetArticuloHasChildren(Master, null, "S");

        }
    }
}
