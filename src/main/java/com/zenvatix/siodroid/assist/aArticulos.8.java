package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.pAssist;
import java.util.ArrayList;

// Article card: CreateFields builds the card's tabs and editors.
public class aArticulos extends gsGenericData {

	/**
	 * This starts as null. With null, the SIODROIDONE checks below are false and so is the PRO or
	 * SERVER check, while TarifasToTable still runs because null is not SIODROIDONE.
	 */
	cLicenseManager.LicenseKind LICENSEKIND=null;

	/**
	 * This is a non-static inner card. The value LICENSEKIND of the enclosing aArticulos holds
	 * when CreateFields runs decides which tabs and editors exist.
	 */
	public class aArticulos_Card extends gsGenericData {

		ArrayList<ContentValues> TRANSLATION_VALUES=null;

		/**
		 * Builds the whole card in one pass. Editors are found by name, so each parent must be
		 * added before any child or lookup that names it. Each button's action is wired only after
		 * that button exists.
		 */
		@Override
		public void CreateFields() {
			// These table calls run before any editor is added. The grids below look up the
			// tarifas, propiedades, suplementos, modificadores, packs and pad data sources by id
			// afterwards.
			CreateCustomTable();

			// Tariffs are skipped only under SIODROIDONE. That licence hides the Tarifas tab at
			// the end of this method and shows prices through the panels on the first tab instead.
			if (LICENSEKIND!= cLicenseManager.LicenseKind.SIODROIDONE) {
				TarifasToTable();
			}

			PropiedadesToTable();

			SuplementosToTable();

	        ModificadoresToTable();

            PacksToTable();

			PadToTable();

			// A null parent makes the tab component the root of the card. Every TabPage below
			// names it as parent.
			EditorAdd("articulos", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);  //tabcomponet
			{
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionScroll(true);
				// Edit cards are tinted green and Insert cards blue. Any other card kind keeps the
				// component's default.
				if(getCardKind()==pEnum.CardKind.Edit) {
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.green);
				}
				if (getCardKind()==pEnum.CardKind.Insert) {
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.blue);
				}

				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelMain", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 10, -2, -2, null, null, "DM_NOMBRE_60", 0);  //panel
					{
						GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain").setLabelClass("BorderlessTransparent");

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 20, 10, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Estado", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 130, 16, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);  //switch
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Visible", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 270, 16, 130, 65, cCommon.getLanguageString(R.string.Visible), GetDataSourceFindById("articulos").FieldCollectionFindByName("Visible"), "DM_VISIBLE", 0);  //switch
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Favorito", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 310, 16, 130, 65, cCommon.getLanguageString(R.string.Favorito), GetDataSourceFindById("articulos").FieldCollectionFindByName("Favorito"), "DM_FAVORITO", 0);  //switch
						{
						}

						// The scale switch exists only when an SCA device is configured. Otherwise
						// no editor named Ed_Balanza is added.
						if (dDevices.IsDeviceConfiguredSCA()) {
							EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Balanza", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 410, 16, 130, 65, cCommon.getLanguageString(R.string.Balanza), GetDataSourceFindById("articulos").FieldCollectionFindByName("Balanza"), "DM_BALANZA_ARTICULO", 0);  //switch
							{
							}
						}

					}
					EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 420, 16, 155, 150, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("articulos").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);  //image
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 70, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);  //edit
					{
					}

					// The kitchen name appears under the same condition that keeps Ed_Tab5 visible
					// at the end of this method.
					if(pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 70, 250, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), GetDataSourceFindById("articulos").FieldCollectionFindByName("NombreCocina"), "DM_NOMBRE_60", 0);  //edit
						{
						}
					}

					if(dDevices.IsDeviceConfiguredVMA()) {
						// This editor is bound to VendingCode, labelled as vending machine, and
						// shown only when a VMA device is configured.
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 22, 70, 100, 65, cCommon.getLanguageString(R.string.Vending_Machine), GetDataSourceFindById("articulos").FieldCollectionFindByName("VendingCode"), "DM_NOMBRE_60", 0);  //edit
						{
						}
					}

					// Under SIODROIDONE, prices are loose editors on the first tab: one panel for
					// sale tariffs and one for the purchase tariff. Both are built from tm_Tarifas
					// at the moment the card is created.
					if(LICENSEKIND==cLicenseManager.LicenseKind.SIODROIDONE) {
                        EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 71, -2, -2, null, null, "DM_NOMBRE_60", 0);  //panel
                        {
                            // Insert gets OnInsert. Every other card kind, not just Edit, gets
                            // OnEdit.
                            if (getCardKind()==pEnum.CardKind.Insert) {
                                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnInsert");
                            } else {
                                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnEdit");
                            }

                            // Sale-price editors are numbered from 1, and only indices 1 to 3 get
                            // one, so at most three active sale tariffs (Tipo 1, in Codigo order)
                            // appear. With five such tariffs, Ed_Precio_V1 to Ed_Precio_V3 are
                            // added and the counter ends at 6.
                            int indiceVenta=1;

                            {
                                // Reads tm_Tarifas directly on the main connection, separate from
                                // the card's own data sources.
                                gsGenericDataSource gdsVenta=new gsGenericDataSource(null);
                                gdsVenta.setConnectionId("main");
                                gdsVenta.setQuery("SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 1 ORDER BY Codigo asc");
                                gdsVenta.ActivateDataConnection();

                                gdsVenta.GetCursor().moveToFirst();

                                // Rows past the limit are still stepped over. The loop ends only
                                // when the cursor passes the last row.
                                while(!gdsVenta.GetCursor().getCursor().isAfterLast()) {

                                    if (indiceVenta<4) {
                                        // The running index goes in the slot where other calls
                                        // pass a position. No field is bound, so this editor
                                        // writes to no articulos column through this call.
                                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Precio_V" + indiceVenta, GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios"), indiceVenta, 71, 140, 65, gdsVenta.GetCursor().getString("Nombre") , null, "DM_MONEY", 0);  //edit
                                    }

                                    indiceVenta++;
                                    gdsVenta.GetCursor().moveToNext();
                                }

                                // Close and destroy the ad hoc source once its rows are read. The
                                // editors keep only the tariff names taken from it.
                                gdsVenta.CloseDataConnection();
                                gdsVenta.Destroy();
                            }

                        }

                        EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 71, -2, -2, null, null, "DM_NOMBRE_60", 0);  //panel
                        {
                            // Insert gets OnInsertMore. Every other card kind gets OnEditMore.
                            if (getCardKind()==pEnum.CardKind.Insert) {
                                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnInsertMore");
                            } else {
                                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnEditMore");
                            }

                            // Purchase editors continue the numbering at 4 and stop below 5, so
                            // only the first active purchase tariff (Tipo 2) gets an editor, named
                            // Ed_Precio_C4. With three such tariffs the counter ends at 7 and two
                            // rows get none.
                            int indiceCompra=4;

                            {
                                gsGenericDataSource gdsCompra=new gsGenericDataSource(null);
                                gdsCompra.setConnectionId("main");
                                gdsCompra.setQuery("SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 2 ORDER BY Codigo asc");
                                gdsCompra.ActivateDataConnection();

                                gdsCompra.GetCursor().moveToFirst();

                                while(!gdsCompra.GetCursor().getCursor().isAfterLast()) {

                                    if (indiceCompra<5) {
                                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Precio_C" + indiceCompra, GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2"), indiceCompra, 71, 140, 65, gdsCompra.GetCursor().getString("Nombre") , null, "DM_MONEY", 0);  //edit
                                    }

                                    indiceCompra++;
                                    gdsCompra.GetCursor().moveToNext();
                                }

                                gdsCompra.CloseDataConnection();
                                gdsCompra.Destroy();
                            }
                        }
                    }

					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_CodigoBarras", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 180, 160, 65, cCommon.getLanguageString(R.string.Cod__Barras), GetDataSourceFindById("articulos").FieldCollectionFindByName("CodBarras"), "DM_NOMBRE_50", 0);  //edit
					{
						// With no scanner device this is null, and the barcode field stays a plain
						// edit. Camera input is turned on only for a camera scanner.
						gsDeviceSCN scn=dDevices.LoadDeviceSCN();
						if(scn!=null) {
							if (scn.IsCamera()) {
								GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextCameraBarcode(true);
							}
						}
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Familia", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 220, 180, 200, 65, cCommon.getLanguageString(R.string.Familia), GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia"), "DM_FAMILIA", 0);  //combobox
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Venta), GetDataSourceFindById("articulos").FieldCollectionFindByName("IVA"), "DM_IMPUESTOS", 0);  //combobox
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 180, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Compra), GetDataSourceFindById("articulos").FieldCollectionFindByName("IVA2"), "DM_IMPUESTOS", 0);  //combobox
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoArticulo", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 330, 240, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Articulo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo"), "DM_TIPO_ARTICULO", 0);  //combobox
					{
					}

					// Both branches add Ed_PrecioLibre at the same place and bind the same field.
					// Only the domain changes: DM_PRECIOLIBRE_NEVER when CHANGE_PRICE_TICKET is
					// off, DM_PRECIOLIBRE when it is on.
					if (!gsRegionData.GetConfigBoolean("CHANGE_PRICE_TICKET")) {
						EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), GetDataSourceFindById("articulos").FieldCollectionFindByName("PrecioLibre"), "DM_PRECIOLIBRE_NEVER", 0);  //combobox
						{
						}
					} else {
						EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), GetDataSourceFindById("articulos").FieldCollectionFindByName("PrecioLibre"), "DM_PRECIOLIBRE", 0);  //combobox
						{
						}
					}

					// The age verification switch exists only when the AGEV setting is on.
					if (gsRegionData.GetConfigBoolean("AGEV")) {
						EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_AgeV", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 500, 240, 200, 65, cCommon.getLanguageString(R.string.AGEV), GetDataSourceFindById("articulos").FieldCollectionFindByName("AgeVerification"), "DM_ACTIVO", 0);  //switch
						{
						}
					}

					//color
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen").setFieldColor(GetDataSourceFindById("articulos").FieldCollectionFindByName("Color"));
				}

				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab15", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Tarifas), null, null, 0);  //tabpage
				{
					// In the same argument, the Codigo, Nombre and Tipo columns pass true while
					// Importe and Impuesto pass false.
					EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Tarifas", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), GetDataSourceFindById("tarifas"), false, "", 0);  //grid
					{
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 140, 0, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("tarifas").FieldCollectionFindByName("TipoTarifa"), "DM_TIPO_TARIFA", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 120, 0, cCommon.getLanguageString(R.string.Importe), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Importe"), "DM_MONEY", false, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TarifaImpuesto", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 120, 0, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Impuesto"), "DM_IMPUESTOS", false, 0);  //combobox
						{
						}

					}
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabPageIsScrollable(false);
					// Grid edits go to TMP_TARIFAS1, with rows matched on Codigo.
					GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditTable("TMP_TARIFAS1");
					GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditClaves(new String[]{"Codigo"});
				}


				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Stocks), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMin", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Minimo), GetDataSourceFindById("articulos").FieldCollectionFindByName("StMin"), "DM_NUMERIC_3DEC", 0);  //edit
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMax", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Maximo), GetDataSourceFindById("articulos").FieldCollectionFindByName("StMax"), "DM_NUMERIC_3DEC", 0);  //edit
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Controla", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 90, 200, 65, cCommon.getLanguageString(R.string.Controla_Stocks), GetDataSourceFindById("articulos").FieldCollectionFindByName("ControlaStock"), "DM_CONTROLASTOCK", 0);  //switch
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_VenderSinStock", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 90, 200, 65, cCommon.getLanguageString(R.string.Vender_Sin_Stock), GetDataSourceFindById("articulos").FieldCollectionFindByName("VenderSinStock"), "DM_ESTADO", 0);  //switch
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Devolucion", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 150, 200, 65, cCommon.getLanguageString(R.string.Permite_Devolucion), GetDataSourceFindById("articulos").FieldCollectionFindByName("Devolucion"), "DM_DEVOLUCION", 0);  //switch
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_CodigoUnidades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 220, 150, 65, cCommon.getLanguageString("Unidades venta"), GetDataSourceFindById("articulos").FieldCollectionFindByName("UnidadCodigo"), "DM_UNIDADES", 0);
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_ValorUnidades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 220, 150, 65, cCommon.getLanguageString("Medida"), GetDataSourceFindById("articulos").FieldCollectionFindByName("UnidadValor"), "DM_NUMERIC_4DEC", 0);  //edit
					{
					}

					// No field is bound, so the stock figure shown here is not saved with the
					// article through this editor.
					EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StockActual", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 230, 150, 65, cCommon.getLanguageString(R.string.Stock_actual_), null, "DM_NUMERIC_2DEC", true, 0);  //edit
					{
					}

				}

				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Clasificaciones), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Propiedades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3"), 510, 10, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);  //button
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Propiedades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3"), 20, 10, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Clasificaciones), GetDataSourceFindById("propiedades"), false, "", 0);  //grid
					{
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Valor_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 210, 180, 0, cCommon.getLanguageString(R.string.Valor), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Valor_Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

					}

					// The action is found in the articulos action set under the same name as the
					// button.
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Propiedades").setActionOnClick(
							GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Propiedades"));

					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
				}

				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab4", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Suplementos), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaSuplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 20, 27, 225, 65, cCommon.getLanguageString(R.string.Fuerza_Suplementos), GetDataSourceFindById("articulos").FieldCollectionFindByName("FuerzaSuplementos"), "DM_FUERZASUPLEMENTOS", 0);  //switch
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Suplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);  //button
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Suplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Suplementos), GetDataSourceFindById("suplementos"), false, "", 0);  //grid
					{
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Suplemento", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Suplementos"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Suplemento", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Suplementos"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

					}

					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Suplementos").setActionOnClick(
							GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Suplementos"));

					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4").setTabPageIsScrollable(false);
				}

				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab5", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Modificadores_y_Grupos_de_Produccion), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaModificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 27, 225, 65, cCommon.getLanguageString(R.string.Fuerza_Modificadores), GetDataSourceFindById("articulos").FieldCollectionFindByName("FuerzaModificadores"), "DM_FUERZAMODIFICADORES", 0);  //switch
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_GrupProd", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 260, 27, 180, 65, cCommon.getLanguageString(R.string.Grupo_de_Produccion), GetDataSourceFindById("articulos").FieldCollectionFindByName("GrupoProd"), "DM_GRUPOS_PRODUCCION", 0);  //combobox
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Label, "Ed_LabelImpresoras", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 460, 27, 50, 65, "", null, "DM_NOMBRE_60", 0);  //label
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Modificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);  //button
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Modificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Modificadores), GetDataSourceFindById("modificadores"), false, "", 0);  //grid
					{
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Modificador", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Modificadores"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("modificadores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Modificador", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Modificadores"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("modificadores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

					}
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Modificadores").setActionOnClick(
							GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Modificadores"));
					// Every change of production group is passed to
					// cArticulos_Card_GrupoProduccion_OnCurrentValueChanged with the sender and
					// the new value.
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_GrupProd").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
						@Override
						public void OnCurrentValueChanged(Object sender, Object value) {
							cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(sender, value);
						}});

					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabPageIsScrollable(false);
				}

				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab6", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Packs), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoPack", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 20, 10, 180, 65, cCommon.getLanguageString(R.string.Tipo_de_Pack), GetDataSourceFindById("articulos").FieldCollectionFindByName("TipoPack"), "DM_PACKS", 0);  //combobox
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Insertar_Producto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Insertar), null, null, 0);  //button
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Eliminar_Producto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Eliminar), null, null, 0);  //button
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 20, 100, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Packs), GetDataSourceFindById("packs"), false, "", 0);  //grid
					{
						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Pack", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("packs").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("packs").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);  //edit
						{
						}

						EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Grupo_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 100, 0, cCommon.getLanguageString(R.string.Grupo), GetDataSourceFindById("packs").FieldCollectionFindByName("NombreGrupo"), "DM_CODIGO_50", true, 0);  //edit
						{
						}

					}
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabPageIsScrollable(false);
				}

				EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab7", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Pad), null, null, 0);  //tabpage
				{
					EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen_Pad", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7"), 20, 10, 300, 300, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("pad").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);  //image
					{
					}

					EditorAdd("articulos", pEnum.EditorKindEnum.Memo, "Ed_Info_Pad", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7"), 20, 170, -1, -2, cCommon.getLanguageString(R.string.Informacion), GetDataSourceFindById("pad").FieldCollectionFindByName("Info"), "DM_MEMO", true, 0);  //memo
					{
					}

					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen_Pad").setImageSize(pEnum.imageSize.Big);
				}

				// The pack buttons are wired here, after the Packs tab has added both of them.
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Insertar_Producto").setActionOnClick(
						GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Insertar_Producto"));

				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Eliminar_Producto").setActionOnClick(
						GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Eliminar_Producto"));

				// Name translations are offered only under SIODROIDPRO and SIODROIDSERVER. Other
				// licences, including a null one, get a plain name field.
				if(LICENSEKIND==cLicenseManager.LicenseKind.SIODROIDPRO||LICENSEKIND== cLicenseManager.LicenseKind.SIODROIDSERVER) {
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
					GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                        @Override
                        public void onClick(Object sender, gsEditor editor) {

                            aMultiidioma multiidioma=new aMultiidioma(getWindowParent(),context) ;
							multiidioma.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
							multiidioma.setCardKind(pEnum.CardKind.Unbound);
							multiidioma.setCardParent(getWindowParent());
							multiidioma.CLASE="ART";
							// The casts accept null. A current value that is not a String would
							// throw ClassCastException before the dialog is built.
							multiidioma.CODIGO=(String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
							multiidioma.TEXTONATIVO=(String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
							// Hands the card's current translation list to the dialog. On the
							// first open this is still null.
							multiidioma.TRANSLATION_VALUES=TRANSLATION_VALUES;
							multiidioma.setOnWindowCloseListener(new OnWindowCloseListener() {
								@Override
								public void Listener(boolean result) {
									// Accepting keeps the dialog's result list. Cancelling takes
									// back the dialog's input list, which was set from this card
									// just before it opened.
									if(result) {
										TRANSLATION_VALUES=multiidioma.RESULT_TRANSLATION_VALUES;
									} else {
										TRANSLATION_VALUES=multiidioma.TRANSLATION_VALUES;
									}
								}});
							// The dialog's layout is created only after its inputs and close
							// listener are in place.
							multiidioma.CreateLayout("main");
                        }
                    });
				}
				// The Pad tab is always hidden
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7").setTabVisible(false);
			}

			// SIODROIDONE hides the Stocks and Tarifas tabs after they are built, so their editors
			// still exist and can be looked up.
			if(LICENSEKIND==cLicenseManager.LicenseKind.SIODROIDONE) {
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2").setTabVisible(false);
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabVisible(false);
			}

			// The Classifications tab stays built but is hidden when that feature is off.
			if(!pAssist.isClasificacionesActive()) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabVisible(false);

			// The Packs tab stays built but is hidden when packs are off.
			if(!pAssist.isPacksActive()) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabVisible(false);

			// Tab5 is also set visible explicitly in the other case. Its state therefore always
			// follows whether production or modifiers are active, the same condition that adds
			// Ed_NombreCocina.
			if (!pAssist.isProduccionActive() && !pAssist.isModificadoresActive())
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(false);
			else
				GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(true);
		}
	}
}
