package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

/**
 * Static lookups and ticket edits. Each lookup opens its own data source on the "main" connection,
 * reads at most the first row and destroys the source before returning.
 */
public class cTicket {

    private static String sqlLiteral(String value)
    {
        // Quotes the value and doubles any embedded single quote, so O'Brien becomes 'O''Brien'. A
        // null code turns into the quoted text null, not SQL NULL, so it only matches a row whose
        // code is literally that text.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /*
     * Obtiene el modificador del valor indicado
     */
    public static ContentValues GetModificadorByCodigo(String modificador, String valor)
    {
        // Stays null when no row matches both the modifier and the value code, so callers must
        // check for null.
        ContentValues RR = null;

        gsGenericDataSource MODIFICADORES = new gsGenericDataSource(null);

        MODIFICADORES.setConnectionId("main");
        MODIFICADORES.setQuery("SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = " + sqlLiteral(modificador) + " and Codigo = " + sqlLiteral(valor));
        MODIFICADORES.ActivateDataConnection(false);
        if (MODIFICADORES.GetCursor().getCursor().getCount() > 0) {
            MODIFICADORES.GetCursor().moveToFirst();
            RR = pBasics.getRecord(MODIFICADORES.GetCursor().getCursor());
        }
        MODIFICADORES.CloseDataConnection();
        MODIFICADORES.Destroy();

        return RR;
    }

    /**
     * Returns an empty string when no payment method has this code.
     */
    public static String getNombreMedio(String MEDIO)
    {
        String NOMBRE="";

        gsGenericDataSource gdtMedios = new gsGenericDataSource(null);

        gdtMedios.setConnectionId("main");
        gdtMedios.setQuery("SELECT * FROM tm_MediosPago where Codigo =" + sqlLiteral(MEDIO));
        gdtMedios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMedios.GetCursor().getCursor();
        // On an empty cursor moveToFirst just fails. The row count, not the move, decides whether
        // a column is read.
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            NOMBRE = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Nombre"));
        }
        THECURSOR_U.close();

        gdtMedios.CloseDataConnection();
        gdtMedios.Destroy();

        return NOMBRE;
    }

    /*proceso para obtener la descripcion del descuento cabecera*/
    public static String getNombreDescuento(String DESCUENTO)
    {
        // Stays empty when no discount has this code.
        String NOMBRE="";

        gsGenericDataSource gdtDescuentos = new gsGenericDataSource(null);

        gdtDescuentos.setConnectionId("main");
        gdtDescuentos.setQuery("SELECT * FROM tm_Descuentos where Codigo =" + sqlLiteral(DESCUENTO));
        gdtDescuentos.ActivateDataConnection();

        Cursor THECURSOR_U = gdtDescuentos.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            NOMBRE = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Nombre"));
        }
        THECURSOR_U.close();

        gdtDescuentos.CloseDataConnection();
        gdtDescuentos.Destroy();

        return NOMBRE;
    }



    public static String getImprimirMedio(String MEDIO)
    {
        String TIPO = "";

        gsGenericDataSource gdtMedios = new gsGenericDataSource(null);

        gdtMedios.setIsReadOnly(true);
        gdtMedios.setConnectionId("main");
        gdtMedios.setQuery("SELECT * FROM tm_MediosPago where Codigo =" + sqlLiteral(MEDIO));
        gdtMedios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMedios.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            TIPO = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Imprimir"));
        }
        THECURSOR_U.close();

        gdtMedios.CloseDataConnection();
        gdtMedios.Destroy();

        return TIPO;
    }

    public static String getTipoMedio(String MEDIO)
    {
        String TIPO="";

        gsGenericDataSource gdtMedios = new gsGenericDataSource(null);

        gdtMedios.setIsReadOnly(true);
        gdtMedios.setConnectionId("main");
        gdtMedios.setQuery("SELECT * FROM tm_MediosPago where Codigo =" + sqlLiteral(MEDIO));
        gdtMedios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMedios.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            TIPO = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Tipo"));
        }
        THECURSOR_U.close();

        gdtMedios.CloseDataConnection();
        gdtMedios.Destroy();

        return TIPO;
    }


    /**
     * Returns an empty string for an unknown user code.
     */
    public static String getNombreUsuario(String USUARIO)
    {
        String NOMBRE="";

        gsGenericDataSource gdtMediosUsuarios = new gsGenericDataSource(null);

        gdtMediosUsuarios.setConnectionId("main");
        gdtMediosUsuarios.setIsReadOnly(true);
        gdtMediosUsuarios.setQuery("SELECT * FROM ts_Usuarios where Codigo =" + sqlLiteral(USUARIO));
        gdtMediosUsuarios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMediosUsuarios.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            NOMBRE = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Nombre"));
        }
        THECURSOR_U.close();

        gdtMediosUsuarios.CloseDataConnection();
        gdtMediosUsuarios.Destroy();

        return NOMBRE;
    }

    /**
     * False when the user is not found or TipoAcceso is "N". Any other access type, including an
     * empty one, counts as training.
     */
    public static boolean getTrainingUsuario(String USUARIO)
    {
        String NOMBRE="";
        boolean ISTRAINING=false;

        gsGenericDataSource gdtMediosUsuarios = new gsGenericDataSource(null);

        gdtMediosUsuarios.setConnectionId("main");
        gdtMediosUsuarios.setQuery("SELECT * FROM ts_Usuarios where Codigo =" + sqlLiteral(USUARIO));
        gdtMediosUsuarios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMediosUsuarios.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
        	NOMBRE = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("TipoAcceso"));
        	if(pBasics.isEquals("N", NOMBRE))
        		ISTRAINING=false;
        	else
        		ISTRAINING=true;        	
        }
        THECURSOR_U.close();

        gdtMediosUsuarios.CloseDataConnection();
        gdtMediosUsuarios.Destroy();

        return ISTRAINING;
    }
    
    public static String getSSOCUsuario(String USUARIO)
    {
        String NOMBRE="";

        gsGenericDataSource gdtMediosUsuarios = new gsGenericDataSource(null);

        gdtMediosUsuarios.setIsReadOnly(true);
        gdtMediosUsuarios.setConnectionId("main");
        gdtMediosUsuarios.setQuery("SELECT * FROM ts_Usuarios where Codigo =" + sqlLiteral(USUARIO));
        gdtMediosUsuarios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMediosUsuarios.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            NOMBRE = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("SSOC"));
        }
        THECURSOR_U.close();

        gdtMediosUsuarios.CloseDataConnection();
        gdtMediosUsuarios.Destroy();

        return NOMBRE;
    }
    /**
     * Does nothing for a null ticket or an unknown client code. The header fields change inside
     * Freeze/UnFreeze, and the tariff or discount step runs only after the header is unfrozen.
     */
    public static void Cambiar_Cliente(sdTicket TicketActual, String cliente)
    {
        if (TicketActual != null) {
            ContentValues cRow = GetClienteByCodigo(cliente);
            if (cRow != null) {
                TicketActual.GetCabecera().Freeze();
                TicketActual.GetCabecera().setCliente(cRow.getAsString("Codigo"));
                TicketActual.GetCabecera().setCliente_Nombre(cRow.getAsString("Nombre"));
                // The base is recalculated while the old tax type is still in the header. Only
                // after that is the new type set and the per-line VAT reset.
                if (!pBasics.isEquals(TicketActual.GetCabecera().getTipoImpuesto(), cRow.getAsString("TipoImpuesto"))) {
                    TicketActual.recalculateBaseFromTotal();
                    TicketActual.GetCabecera().setTipoImpuesto(cRow.getAsString("TipoImpuesto"));
                    TicketActual.resetIvaPorLinea();
                }
                TicketActual.GetCabecera().UnFreeze();
                // A client tariff wins: it is applied with the client's discount and a non-modal
                // question. Without a tariff only the discount is set. A client with neither
                // clears any footer discount.
                if (pBasics.isNotNullAndEmpty(cRow.getAsString("Tarifa")))
                    Cambiar_Tarifa_Ticket(TicketActual, cRow.getAsString("Tarifa"), cRow.getAsString("Descuento"), false);
                else if (pBasics.isNotNullAndEmpty(cRow.getAsString("Descuento")))
                    Cambiar_Descuento_Pie(TicketActual, cRow.getAsString("Descuento"));
                else
                    Eliminar_Descuento_Pie(TicketActual);
            }
        }
    }
    /**
     * Resets the tax type to "1" in the same order as Cambiar_Cliente. The tariff and footer
     * discounts are left as they are.
     */
    public static void Eliminar_Cliente(sdTicket TicketActual) {
        if (TicketActual != null) {
            TicketActual.GetCabecera().Freeze();
            TicketActual.GetCabecera().setCliente("");
            TicketActual.GetCabecera().setCliente_Nombre("");
            if (!pBasics.isEquals(TicketActual.GetCabecera().getTipoImpuesto(), "1")) {
                TicketActual.recalculateBaseFromTotal();
                TicketActual.GetCabecera().setTipoImpuesto("1");
                TicketActual.resetIvaPorLinea();
            }
            TicketActual.GetCabecera().UnFreeze();
        }
    }

    /**
     * An unknown tariff code changes nothing, not even the discount. An empty ticket takes the
     * tariff and discount at once. A ticket with lines and a different tariff gets the new header
     * at once and asks before repricing. The same tariff only updates the discount.
     */
    public static void Cambiar_Tarifa_Ticket(final sdTicket TicketActual, final String codigo, final String codigodescuento, final boolean modal)
    {
        if (TicketActual!= null)
        {
            final ContentValues Tarifa = cTicket.GetTarifaByCodigo(codigo);

            if (Tarifa != null)
            {
                // With no lines there is nothing to reprice, so the tariff is applied without
                // asking.
                if (TicketActual.GetLineasTicket().size() == 0) {
                    TicketActual.GetCabecera().Freeze();
                    TicketActual.GetCabecera().setTarifa(Tarifa.getAsString("Codigo"));
                    TicketActual.GetCabecera().setTarifa_Nombre(Tarifa.getAsString("Nombre"));
                    TicketActual.GetCabecera().setImpuestoIncluido(Tarifa.getAsString("ImpuestoIncluido"));
                    TicketActual.GetCabecera().UnFreeze();

                    if (pBasics.isNotNullAndEmpty(codigodescuento))
                        Cambiar_Descuento_Pie(TicketActual, codigodescuento);
                    else
                        Eliminar_Descuento_Pie(TicketActual);
                }
                else
                {
                    if (!pBasics.isNotNullAndEquals(TicketActual.GetCabecera().getTarifa(), Tarifa.getAsString("Codigo")))
                    {
                        TicketActual.GetCabecera().Freeze();
                        TicketActual.GetCabecera().setTarifa(Tarifa.getAsString("Codigo"));
                        TicketActual.GetCabecera().setTarifa_Nombre(Tarifa.getAsString("Nombre"));
                        TicketActual.GetCabecera().setImpuestoIncluido(Tarifa.getAsString("ImpuestoIncluido"));
                        TicketActual.GetCabecera().UnFreeze();

                        if (TicketActual.GetLineasTicket().size()>0) {
                            /* Pregunta si se actualizan los precios de las lineas con la nueva tarifa */
                            pQuestion PQ = new pQuestion(cCore.getMasterLanguageString("Informacion"), cCore.getMasterLanguageString("¿Desea actualizar el precio de las líneas con la nueva tarifa?"), cCore.context);
                            // This runs on any answer. Lines are repriced only on OK, but the
                            // footer discount is set or cleared either way.
                            PQ.setOnDialogResult(new pQuestion.OnDialogResult() {

                                @Override
                                public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                    TicketActual.Freeze();
                                    if(resultado == pQuestion.DialogResult.OK) {
                                        synchronized (TicketActual.lineasLockObject) {
                                            for (sdTicketLinea TL : TicketActual.GetLineasTicket()) {
                                                // Lines without a tariff and lines of Tipo "3" keep
                                                // their price, but their supplements below are still
                                                // repriced.
                                                if (pBasics.isNotNullAndEmpty(TL.getTarifa()) && !"3".equals(TL.getTipo())) {
                                                    TL.Freeze();
                                                    TL.setTarifa(Tarifa.getAsString("Codigo"));
                                                    ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
                                                    TL.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa.getAsString("Codigo"), TL.getCodigoArticulo(), TicketActual.GetCabecera().getTipoImpuesto(), TL.getUnidades(), RArt.getAsString("PerteneceA"), RArt.getAsFloat("UnidadValor")));
                                                    cCacheImpuestos.fillTicketArticuloImpuestos(TL.getCodigoArticulo(), Tarifa.getAsString("Codigo"), TL, (cPersistArticulos.cArticulo) null);
                                                    TL.UnFreeze();
                                                }
                                                // Supplements take the new tariff and are priced
                                                // with the parent line's units, not their own.
                                                for (sdTicketLinea TLS : TL.getSuplementos()) {
                                                    TicketActual.Freeze();
                                                    TLS.Freeze();
                                                    TLS.setTarifa(Tarifa.getAsString("Codigo"));
                                                    ContentValues RArt = cTicket.GetArticuloByCodigo(TLS.getCodigoArticulo());
                                                    TLS.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa.getAsString("Codigo"), TLS.getCodigoArticulo(), TicketActual.GetCabecera().getTipoImpuesto(), TL.getUnidades(), RArt.getAsString("PerteneceA"), RArt.getAsFloat("UnidadValor")));
                                                    cCacheImpuestos.fillTicketArticuloImpuestos(TLS.getCodigoArticulo(), Tarifa.getAsString("Codigo"), TLS, (cPersistArticulos.cArticulo) null);
                                                    TLS.UnFreeze();
                                                }
                                            }
                                        }
                                    }
                                    if (pBasics.isNotNullAndEmpty(codigodescuento))
                                        Cambiar_Descuento_Pie(TicketActual, codigodescuento);
                                    else
                                        Eliminar_Descuento_Pie(TicketActual);

                                    TicketActual.UnFreeze();
                                }
                            });
                            if (!modal)
                                PQ.RunNoModal();
                            else
                                PQ.Run();
                        }
                    }
                    else
                    {
                        if (pBasics.isNotNullAndEmpty(codigodescuento))
                            Cambiar_Descuento_Pie(TicketActual, codigodescuento);
                        else
                            Eliminar_Descuento_Pie(TicketActual);
                    }
                }
            }
        }
    }

    /**
     * Replaces rather than adds: existing footer discounts are cleared first, so at most one
     * remains. An unknown code leaves the ticket with none, the same as Eliminar_Descuento_Pie.
     */
    public static void Cambiar_Descuento_Pie(sdTicket TicketActual, String codigo)
    {
        if (TicketActual!=null)
        {
            TicketActual.Freeze();

            TicketActual.GetDtosTicket().clear();

            ContentValues row = cTicket.GetDescuentoByCodigo(codigo);

            if (row != null) {
                sdTicketDto dto = TicketActual.AddLineaDto();

                dto.Freeze();
                dto.setDescuento(codigo);
                dto.setDescuento_Nombre(row.getAsString("Nombre"));
                dto.setTipo(row.getAsString("Tipo"));

                // A missing percentage or amount is stored as 0, so the discount line never holds
                // null.
                if (row.getAsFloat("Porcentaje") == null)
                    dto.setDescuento_Percent(0.0f);
                else
                    dto.setDescuento_Percent(row.getAsFloat("Porcentaje"));

                if (row.getAsFloat("Importe") == null)
                    dto.setDescuento_Importe(0.0f);
                else
                    dto.setDescuento_Importe(row.getAsFloat("Importe"));

                dto.UnFreeze();
            }

            TicketActual.UnFreeze();
        }
    }

    public static void Eliminar_Descuento_Pie(sdTicket TicketActual)
    {
        if (TicketActual!=null)
        {
            TicketActual.Freeze();

            TicketActual.GetDtosTicket().clear();

            TicketActual.UnFreeze();
        }
    }

    /**
     * Returns newvalue with the article's tax added, unless the tariff already includes tax, in
     * which case newvalue comes back unchanged.
     */
    public static Float GetNormalizedImporte_DEPRECATED(String codigotarifa, String codigoarticulo, Float newvalue)
    {
        Float temporal = 0.0f;

        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);

        String NART="";

        if  (RArt!= null)
            if (pBasics.isNotNullAndEmpty(RArt.getAsString("PerteneceA")))
                NART = RArt.getAsString("PerteneceA");

        //get value
        gsGenericDataSource PRECIOS = new gsGenericDataSource(null);

        PRECIOS.setConnectionId("main");
        PRECIOS.setQuery("SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = " + sqlLiteral(codigotarifa) + " and Codigo_Articulo = " + sqlLiteral(codigoarticulo));
        PRECIOS.ActivateDataConnection(false);

        ContentValues RR=null;
        if (PRECIOS.GetCursor().getCursor().getCount()>0) {
            PRECIOS.GetCursor().moveToFirst();
            RR = pBasics.getRecord(PRECIOS.GetCursor().getCursor());
        }

        ContentValues RImp = cTicket.GetImpuestoByCodigo(RArt.getAsString("IVA"));

        if (RR != null) {
            Float temporalIVA = 0.0f;
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(codigotarifa))
                temporal = newvalue;
            else {
                temporal = newvalue;
                // Tax is rounded to currencyDecimals before adding. At 10.00 with PorImpuesto 21
                // and 2 decimals, the tax is 2.10 and the total 12.10.
                temporalIVA = pBasics.round(temporal*RImp.getAsFloat("PorImpuesto")/100,pBasics.pow(10, cCore.currencyDecimals));
                temporal = temporal + temporalIVA;
            }

            PRECIOS.CloseDataConnection();
            PRECIOS.Destroy();
        }
        else
        {
            Float temporalIVA = 0.0f;
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(codigotarifa))
                temporal = newvalue;
            else {
                temporal = newvalue;
                temporalIVA = pBasics.round(temporal*RImp.getAsFloat("PorImpuesto")/100,pBasics.pow(10, cCore.currencyDecimals));
                temporal = temporal + temporalIVA;
            }

            PRECIOS.CloseDataConnection();
            PRECIOS.Destroy();
        }


        return temporal;
    }

    /**
     * The price row is looked up under PERTENECEA when it is set, so the article takes the price
     * of the one it belongs to. Tax is still computed for codigoarticulo itself. No price row
     * gives 0.0.
     */
    public static Float GetImporteArticulo(String codigotarifa, String codigoarticulo,String tipoimpuesto,Float unidades,String PERTENECEA,Float UNIDADVALOR)
    {
        Float temporal = 0.0f;


        String NART="";

        if  (pBasics.isNotNullAndEmpty(PERTENECEA ))
            NART = PERTENECEA;
        else
            NART = codigoarticulo;

        //get value
        gsGenericDataSource PRECIOS = new gsGenericDataSource(null);

        PRECIOS.setIsReadOnly(true);
        PRECIOS.setConnectionId("main");
        PRECIOS.setQuery("SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = " + sqlLiteral(codigotarifa) + " and Codigo_Articulo = " + sqlLiteral(NART));
        PRECIOS.ActivateDataConnection(false);

        ContentValues RR=null;
        if (PRECIOS.GetCursor().getCursor().getCount()>0) {
            PRECIOS.GetCursor().moveToFirst();
            RR = pBasics.getRecord(PRECIOS.GetCursor().getCursor());
        }

        Float articulounidadesvalor=0.0f;
        if  (UNIDADVALOR != null )
            articulounidadesvalor= UNIDADVALOR;
        if (RR != null) {
            // On a tax-included tariff the stored Importe is returned as is. Otherwise taxes for
            // tipoimpuesto, units and unit value are added to it. A null UNIDADVALOR is passed as
            // 0.
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(codigotarifa))
                temporal = RR.getAsFloat("Importe");
            else {
                temporal = cCacheImpuestos.getImporteConImpuestos(codigoarticulo,codigotarifa, RR.getAsFloat("Importe"), tipoimpuesto,unidades,articulounidadesvalor);
            }
        }

        PRECIOS.CloseDataConnection();
        PRECIOS.Destroy();

        return temporal;
    }

    /**
     * Empty string for an unknown article. A known article with a null IVA column returns null.
     * The Tipo, TipoPack and Nombre lookups below behave the same way.
     */
    public static String GetImpuestoArticulo(String codigoarticulo)
    {
        String tipoimpuesto = "";

        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);

        if  (RArt!= null)
            tipoimpuesto = RArt.getAsString("IVA");

        return tipoimpuesto;
    }

    public static String GetTipoArticulo(String codigoarticulo)
    {
        String tipoarticulo = "";

        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);

        if  (RArt!= null)
            tipoarticulo = RArt.getAsString("Tipo");

        return tipoarticulo;
    }

    public static String GetTipoPackArticulo(String codigoarticulo)
    {
        String tipoarticulo = "";

        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);

        if  (RArt!= null)
            tipoarticulo = RArt.getAsString("TipoPack");

        return tipoarticulo;
    }

    /**
     * Empty string when the article is not listed in that pack.
     */
    public static String GetGrupoPackArticulo(String codigoarticulo,String codigoarticulo2)
    {
        gsGenericDataSource gds_Packs = new gsGenericDataSource(null);
        gds_Packs.setConnectionId("main");
        gds_Packs.setQuery("SELECT * FROM tm_ArticulosPacks where " +
                "Codigo_Articulo = " + sqlLiteral(codigoarticulo) + " and Codigo_Pack = " + sqlLiteral(codigoarticulo2));

        gds_Packs.ActivateDataConnection(false);

        String cadena = "";

        if (gds_Packs.GetCursor().getCursor().getCount()>0) {
            gds_Packs.GetCursor().moveToFirst();

            ContentValues row =  pBasics.getRecord(gds_Packs.GetCursor().getCursor());
            cadena = row.getAsString("Grupo");
        }

        gds_Packs.CloseDataConnection();
        gds_Packs.Destroy();

        return cadena;
    }



    public static String GetNombreArticulo(String codigoarticulo)
    {
        String nombrearticulo = "";

        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);

        if  (RArt!= null)
            nombrearticulo = RArt.getAsString("Nombre");

        return nombrearticulo;
    }

    /**
     * Empty string for an unknown family code.
     */
    public static String GetNombreFamilia(String codigofamilia)
    {
        String nombrefamilia = "";

        ContentValues RArt = GetFamiliaByCodigo(codigofamilia);

        if  (RArt!= null)
            nombrefamilia = RArt.getAsString("Nombre");

        return nombrefamilia;
    }

}
