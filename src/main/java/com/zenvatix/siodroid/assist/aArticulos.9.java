package com.zenvatix.siodroid.assist;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class aArticulos extends gsGenericData {
    public String AUTOCREATECODFAMILIA = "";
    /**
     * Last-used values shared by every card in the process. They are read only when inserting, to
     * prefill the new article.
     */
    public static class cArticulos_Last
    {
        public static String Impuestos        = null ;
        public static String Impuestos2       = null ;
        public static String Tipo             = null ;
        public static String PrecioLibre      = null ;
        public static String Balanza          = null ;
    }

    /**
     * Stays null until assigned. While it is null, neither the tariff step nor the stock display
     * in ViewInitialized runs.
     */
    cLicenseManager.LicenseKind LICENSEKIND = null ;

    public class aArticulos_Card extends gsGenericData {
        public String AUTOCREATECODFAMILIA;
        gsDeviceSCN DeviceSCN;
        gsGenericDataSource TTable ;
        gsGenericDataSource TTableModificadores ;
        gsGenericDataSource TTablePacks ;
        gsGenericDataSource TTablePad ;
        gsGenericDataSource TTablePropiedades ;
        gsGenericDataSource TTableSuplementos ;

        @Override
        public void CreateActions() {
            // Registers the custom toolbar actions of the articulos view. The same string serves
            // as both the action name and its caption key.
            ActionAdd("articulos", 0, "Ed_Button_Modificar_Propiedades",  "Ed_Button_Modificar_Propiedades", pEnum.ToolBarAction.Custom, null);
            ActionAdd("articulos", 0, "Ed_Button_Modificar_Suplementos",  "Ed_Button_Modificar_Suplementos", pEnum.ToolBarAction.Custom, null);
            ActionAdd("articulos", 0, "Ed_Button_Modificar_Modificadores",  "Ed_Button_Modificar_Modificadores", pEnum.ToolBarAction.Custom, null);
            ActionAdd("articulos", 0, "Ed_Button_Insertar_Producto",  "Ed_Button_Insertar_Producto", pEnum.ToolBarAction.Custom, null);
            ActionAdd("articulos", 0, "Ed_Button_Eliminar_Producto", "Ed_Button_Eliminar_Producto", pEnum.ToolBarAction.Custom, null);
        }

        @Override
        public void CreateDataConnection() {

        }

        @Override
        public void ViewInitialized() {
            // Tariffs are loaded into the temporary table only under the SIODROIDONE license.
            if (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE)
            {
                TarifasToTable();
            }

            // An empty or null unit code defaults to "U".
            if (pBasics.isNotNullAndEmpty((String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoUnidades").GetCurrentValue()) == false)
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoUnidades").SetCurrentValue("U");

            // Stock is shown only when editing an existing article under the PRO or SERVER
            // license. With any other license, including a null LICENSEKIND, Ed_StockActual is
            // left untouched.
            if ((getCardKind() == pEnum.CardKind.Edit) && ((LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDPRO) || (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDSERVER)))
            {
                String CONTROLASTOCK = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Controla").GetCurrentValue() ;
                if (pBasics.isEquals("S", CONTROLASTOCK))
                {
                    cPersistArticulos.cArticulo ART = new cPersistArticulos.cArticulo() ;
                    ART.codigo = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue() ;
                    ART.controlastock = true ;
                    // Stock arrives through the listener. Ed_StockActual is set whenever
                    // onStockInfoUpgraded fires, not when FillStocksInfo returns.
                    ART.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
                        @Override
                        public void onStockInfoUpgraded(cPersistArticulos.cArticulo self) {
                            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue(String.valueOf(ART.stockactual));
                        }
                    });
                    ART.FillStocksInfo();
                }
                else
                {
                    // Articles that do not control stock (Ed_Controla other than "S") show "N/A",
                    // and the field is disabled so it cannot be edited.
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue("N/A");
                    ((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").getComponentReference()).setEnabled(false);
                }
            }

            // New articles are prefilled from the last-used values in cArticulos_Last. A null or
            // empty value leaves the editor's own default in place.
            if (getCardKind() == pEnum.CardKind.Insert)
            {
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos))
                {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Iva").SetCurrentValue(cArticulos_Last.Impuestos);
                }
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos2))
                {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Iva2").SetCurrentValue(cArticulos_Last.Impuestos2);
                }
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Balanza))
                {
                    // Ed_Balanza may be absent from the view, so it is looked up and checked for
                    // null before being set.
                    if (GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Balanza") != null)
                        GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Balanza").SetCurrentValue(cArticulos_Last.Balanza);
                }
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.PrecioLibre))
                {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PrecioLibre").SetCurrentValue(cArticulos_Last.PrecioLibre);
                }
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Tipo))
                {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").SetCurrentValue(cArticulos_Last.Tipo);
                }
                // This is the card's own AUTOCREATECODFAMILIA, which hides the outer class's field
                // of the same name. Its initial value is null, which the check treats as empty.
                if (pBasics.isNotNullAndEmpty(AUTOCREATECODFAMILIA))
                {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Familia").SetCurrentValue(AUTOCREATECODFAMILIA);
                }
            }

            ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).ShowPage("Ed_Tab1");
            InitTabs();
            // The printer label is filled once at open from the current production group; nothing
            // here registers a change listener for Ed_GrupProd.
            cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(null, GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_GrupProd").GetCurrentValue());

            // The type listener is added after the first InitTabs call, so the tabs are recomputed
            // each time the article type changes.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").addOnCurrentValueChangedListener(cArticulos_Card_OnCurrentValueChanged);

            // Once any pack lines exist, the pack type combo is locked so it cannot drift from
            // those lines.
            if (GetDataSourceFindById("packs").GetCursor().getCount() > 0)
                ((gsAbstractEditComboBox) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(false);
            else
                ((gsAbstractEditComboBox) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(true);

            DeviceSCN = dDevices.LoadDeviceSCN();
            if (DeviceSCN != null)
            {
                DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                    @Override
                    public void onSerialReceived(final String CADENA) {
                        gsAbstractEditText aET = (gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").getComponentReference() ;
                        gsEditText eT = (gsEditText)aET.getComponent() ;
                        // The scanner callback does not write the barcode itself; it posts the
                        // work to the barcode editor's component so the write runs from that
                        // component's queue.
                        eT.post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceSCN_AsyncDataReceived(CADENA);
                            }
                        });
                    }
                });

                DeviceSCN.InitAsync();
            }

            // On insert, Color and Imagen are copied from the main data source's current row. This
            // happens only when that cursor exists, is on a row (position >= 0) and Color is not
            // null. The image is set both on the field and on the image editor so the preview
            // matches the stored value.
            if ((getCardKind() == pEnum.CardKind.Insert) && (GetDataSourceFindById("main").GetCursor()!=null) && (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) && (!GetDataSourceFindById("main").GetCursor().isNull("Color")))
            {
                GetDataSourceFindById("articulos").FieldCollectionFindByName("Color").setValue(GetDataSourceFindById("main").GetCursor().getInt("Color"));
                GetDataSourceFindById("articulos").FieldCollectionFindByName("Imagen").setValue(GetDataSourceFindById("main").GetCursor().getBlob("Imagen"));
                ((gsEditImage)((gsAbstractEditImage)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen").getComponentReference()).getComponent()).SetValue(GetDataSourceFindById("main").GetCursor().getBlob("Imagen"));
            }
        }

        private void DeviceSCN_AsyncDataReceived(String cadena)
        {
            // A scan is ignored unless the articulos cursor is on a row; a position of -1 means no
            // current record, so the barcode is dropped.
            if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() >= 0)
            {
                ((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").getComponentReference()).SetValue(cadena);
            }
        }

        /**
         * Builds a label naming every printer of the production group whose ImpresoraN column
         * equals "A". For example, with Impresora1 and Impresora3 set to "A", the result is the
         * Imp string + " 1; " followed by the Imp string + " 3; ", keeping the trailing "; ". An
         * empty value or an unknown group clears the label.
         */
        void cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(Object sender, Object value)
        {
            String VALOR = (String)value;
            if (pBasics.isNotNullAndEmpty(VALOR))
            {
                gsGenericDataSource GDS = new gsGenericDataSource(null);
                GDS.setConnectionId("main");
                GDS.setQuery("SELECT * from tm_GruposProduccion where Codigo = '" + pBasics.Normalize(VALOR) + "'");
                GDS.ActivateDataConnection(false);
                if (GDS.GetCursor().getCursor().getCount() > 0)
                {
                    String TEXTO = "";
                    GDS.GetCursor().getCursor().moveToFirst();
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora1")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 1; ";
                    }
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora2")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 2; ";
                    }
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora3")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 3; ";
                    }
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora4")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 4; ";
                    }
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora5")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 5; ";
                    }
                    if (pBasics.isEquals(GDS.GetCursor().getCursor().getString(GDS.GetCursor().getCursor().getColumnIndex("Impresora6")), "A"))
                    {
                        TEXTO = TEXTO + cCommon.getLanguageString(R.string.Imp) + " 6; ";
                    }
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_LabelImpresoras").SetCurrentValue(TEXTO);
                }
                else
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_LabelImpresoras").SetCurrentValue("");
                // The temporary data source exists only in this branch, so it is closed and
                // destroyed here.
                GDS.CloseDataConnection();
                GDS.Destroy();
            }
            else
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_LabelImpresoras").SetCurrentValue("");
        }

        gsEditor.OnCurrentValueChangedListener cArticulos_Card_OnCurrentValueChanged = new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object value) {
                InitTabs();
            }
        };

        // Enables or disables the card's tabs depending on the version and the article type
        protected void InitTabs()
        {
            // With _Version 0, tabs 2 to 6 are all disabled whatever the article type.
            if (cMain._Version == 0)
            {
                ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab2");
                ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab3");
                ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
                ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
                ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
            }
            else
            {
                // Type "1" enables tabs 2 to 5. Type "2" enables only tabs 3 and 6. Type "3" and
                // any other value, including null, enable only tabs 2 and 3.
                String TIPO = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").GetCurrentValue();
                if (pBasics.isEquals(TIPO, "1"))
                {
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab4");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab5");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
                }
                else
                if (pBasics.isEquals(TIPO, "2"))
                {
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab2");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab6");
                }
                else
                if (pBasics.isEquals(TIPO, "3"))
                {
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
                }
                else
                {
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
                    ((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
                }
            }
        }

        @Override
        public void ManuallyCreateComponents() {
            // These listeners must stay paired with the removals in ManuallyDestroyComponents, or
            // a destroyed card would keep receiving post events.
            GetDataSourceFindById("articulos").addOnAfterPost(cArticulos_Card_OnAfterPost);
            GetDataSourceFindById("articulos").addOnBeforePost(cArticulos_Card_OnBeforePost);
        }


        protected boolean CanChangeTipo()
        {
            // The article type may change only while the card has no suplementos, modificadores or
            // packs lines.
            boolean Result = ((IsLineas("suplementos")==false) && (IsLineas("modificadores")==false) && (IsLineas("packs")==false));

            return Result;
        }

        protected boolean IsLineas(String tabla)
        {
            // True when the named data source has at least one row.
            return (GetDataSourceFindById(tabla).GetCursor().getCursor().getCount() > 0) ;
        }


        @Override
        public void ManuallyDestroyComponents() {
            GetDataSourceFindById("articulos").removeOnAfterPost(cArticulos_Card_OnAfterPost);
            GetDataSourceFindById("articulos").removeOnBeforePost(cArticulos_Card_OnBeforePost);
            // Only the async reader is stopped here; closing and disposing the port happens in
            // BeforeClose.
            if (DeviceSCN != null)
            {
                DeviceSCN.CloseAsync();
            }
        }


        @Override
        public void BeforeClose() {
            if (DeviceSCN != null)
            {
                DeviceSCN.CloseAsync();
                DeviceSCN.ClosePort();
                DeviceSCN.DisposePort();
                // Clearing the reference makes a later ManuallyDestroyComponents call skip the
                // device.
                DeviceSCN = null ;
            }

            // Empties the temporary tables used by this card so the next card starts without
            // leftover lines.
            if (TTable != null)
                TTable.ClearData("TMP_TARIFAS1");
            TTableModificadores.ClearData("TMP_MODIFICADORES1") ;
            TTablePacks.ClearData("TMP_PACKS1") ;
            TTablePad.ClearData("TMP_PAD1") ;
            TTablePropiedades.ClearData("TMP_PROPIEDADES1") ;
            TTableSuplementos.ClearData("TMP_SUPLEMENTOS1") ;
        }

        /**
         * Creates the card's temporary tables: tariffs, properties, supplements, modifiers, packs
         * and pad.
         */
        protected void CreateCustomTable() {
            CreateCustomTableTarifas();
            CreateCustomTablePropiedades();
            CreateCustomTableSuplementos();
            CreateCustomTableModificadores();
            CreateCustomTablePacks();
            CreateCustomTablePad();
        }
}
}
