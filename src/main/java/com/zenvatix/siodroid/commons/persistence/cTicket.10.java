package com.zenvatix.siodroid.commons.persistence;
import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;

public class cTicket {

    /**
     * Inner (non-static) class, so an instance needs an enclosing cTicket. ConnectionId selects
     * both the database connection and, through getKey, the set of config counters.
     */
    public class zTicket {
        /*
         * Connection Id
         */
        public String ConnectionId = "main";

        /*
         * Get a vale
         */
        public sdTicketPago GetValeByCodigo(String caja, Integer codigo, Integer tipo) {
            // Returns the last row whose Estado is "G" for the ticket matched by fiscal caja and
            // code. Returns null when there is none or when any exception occurs.
            sdTicketPago TP = null;
            try {
                gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);
                // This lookup only reads, so the data source is opened read-only.
                gds_CobrosTicket.setIsReadOnly(true);
                gds_CobrosTicket.setConnectionId(ConnectionId);

                // tipo 0 selects "N" and tipo 1 selects "A". Any other value leaves TIPO empty.
                String TIPO = "";
                if (tipo == 0)
                    TIPO = "N";
                if (tipo == 1)
                    TIPO = "A";
                String Q = "SELECT CobT.* FROM td_CabecerasTicket CabT, td_CobrosTicket CobT where CabT.CajaFiscal = '" + pBasics.Normalize(caja) + "' and CodigoFiscal = " + codigo + " and CobT.CodigoCaja = CabT.Caja and CobT.CodigoTicket = CabT.Codigo and Tipo = '" + TIPO + "'";
                gds_CobrosTicket.setQuery(Q);

                gds_CobrosTicket.ActivateDataConnection(false);

                gds_CobrosTicket.GetCursor().moveToFirst();
                while (!gds_CobrosTicket.GetCursor().getCursor().isAfterLast()) {
                    ContentValues ROWP = pBasics.getRecord(gds_CobrosTicket.GetCursor().getCursor());

                    if (pBasics.isEquals(ROWP.getAsString("Estado"), "G")) {

                        TP = new sdTicketPago();
                        TP.setFechaCreacion(ROWP.getAsString("FechaCreacion"));
                        TP.setUsuarioCreacion(ROWP.getAsString("UsuarioCreacion"));
                        TP.setMedioPago(ROWP.getAsString("MedioPago"));
                        TP.setImporte(ROWP.getAsFloat("Importe"));
                        TP.setDivisa(ROWP.getAsString("Divisa"));
                        TP.setImporte(ROWP.getAsFloat("Importe"));
                        TP.setImporteDivisa(ROWP.getAsFloat("ImporteDivisa"));
                        TP.setTotalRecibido(ROWP.getAsFloat("TotalRecibido"));
                        TP.setEstado(ROWP.getAsString("Estado"));
                        TP.setCajaCobro(ROWP.getAsString("CajaCobro"));
                        TP.setCajaParte(ROWP.getAsString("CajaParte"));
                        TP.setCodigoParte(ROWP.getAsInteger("CodigoParte"));
                        TP.setVale(ROWP.getAsString("Vale"));
                    }

                    gds_CobrosTicket.GetCursor().getCursor().moveToNext();
                }

                gds_CobrosTicket.CloseDataConnection();
                gds_CobrosTicket.Destroy();
            } catch (Exception E) {
                // Logged before showing the message. A NullPointerException gets a fixed text
                // because its own message is often null.
                Crashlytics.logException(E);

                if (E instanceof java.lang.NullPointerException)
                    cCore.ShowMessage(pEnum.MensajeKind.Error, "Null pointer exception", E.getStackTrace(), cCore.context);
                else
                    cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);

                // Any failure, including one after a row was already read, returns null.
                TP = null;
            }

            return TP;
        }

        /**
         * Marks the payment rows of one ticket as used (Estado "G" becomes "U"). Returns true once
         * the header is found, even if no payment row was in state "G". Returns false when no
         * header matches or an exception occurs.
         */
        public boolean SetValeUsado(String caja, Integer codigo, Integer tipo) {
            boolean Exito = false;
            try {
                String TIPO = "";
                if (tipo == 0)
                    TIPO = "N";
                if (tipo == 1)
                    TIPO = "A";

                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);
                gds_CabeceraTicket.setQuery("SELECT * FROM td_CabecerasTicket where CajaFiscal = '" + pBasics.Normalize(caja) + "' and CodigoFiscal = '" + codigo + "' and Tipo = '" + TIPO + "'");
                gds_CabeceraTicket.ActivateDataConnection(false);

                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();

                    // Caja and Codigo are read from the first matching header before its
                    // connection is closed; the payment update keys on this internal pair.
                    Integer numeroticket = gds_CabeceraTicket.GetCursor().getCursor().getInt(gds_CabeceraTicket.GetCursor().getCursor().getColumnIndex("Codigo"));
                    String numerocaja = gds_CabeceraTicket.GetCursor().getCursor().getString(gds_CabeceraTicket.GetCursor().getCursor().getColumnIndex("Caja"));

                    gds_CabeceraTicket.CloseDataConnection();
                    gds_CabeceraTicket.Destroy();

                    String estado = "U";
                    gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);
                    gds_CobrosTicket.setConnectionId(ConnectionId);
                    gds_CobrosTicket.ActivateDataConnection(false);

                    ContentValues CVMOD = new ContentValues();
                    CVMOD.put("Estado", estado);

                    // The Estado = "G" condition limits the change to unused rows, so rows already
                    // in another state keep it.
                    gds_CobrosTicket.Modify("td_CobrosTicket", CVMOD, "CodigoCaja = ? and CodigoTicket = ? and Estado = ?", new String[]{pBasics.Normalize(numerocaja), String.valueOf(numeroticket), "G"});

                    gds_CobrosTicket.CloseDataConnection();
                    gds_CobrosTicket.Destroy();

                    Exito = true;
                } else {
                    gds_CabeceraTicket.CloseDataConnection();
                    gds_CabeceraTicket.Destroy();
                }
            } catch (Exception E) {
                Crashlytics.logException(E);

                if (E instanceof java.lang.NullPointerException)
                    cCore.ShowMessage(pEnum.MensajeKind.Error, "Null pointer exception", E.getStackTrace(), cCore.context);
                else
                    cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);

                Exito = false;
            }

            return Exito;
        }

        /*
         * OBTENER TICKET A PARTIR DEL FISCAL
         */
        public sdTicket GetTicketByFiscal(String caja, Integer codigo) {
            // Resolves a fiscal caja and code to the ticket's internal Caja and Codigo, then loads
            // it through GetTicketByCodigo. Only the first matching header is used. Returns null
            // when none matches. Exceptions are not caught here.
            sdTicket ticket = null;

            gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
            gds_CabeceraTicket.setConnectionId(ConnectionId);
            gds_CabeceraTicket.setQuery("SELECT * FROM td_CabecerasTicket where CajaFiscal = '" + pBasics.Normalize(caja) + "' and CodigoFiscal = '" + codigo + "'");
            gds_CabeceraTicket.ActivateDataConnection(false);

            if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                gds_CabeceraTicket.GetCursor().moveToFirst();

                Integer numeroticket = gds_CabeceraTicket.GetCursor().getCursor().getInt(gds_CabeceraTicket.GetCursor().getCursor().getColumnIndex("Codigo"));
                String numerocaja = gds_CabeceraTicket.GetCursor().getCursor().getString(gds_CabeceraTicket.GetCursor().getCursor().getColumnIndex("Caja"));

                // The header data source is closed in both branches before returning or loading
                // the ticket.
                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();

                ticket = GetTicketByCodigo(numerocaja, numeroticket);
            } else {
                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
            }

            return ticket;
        }

        /*
         * Rellena los valores calculados (nombres, imágenes, estado de packs) necesarios para la impresión del ticket
         */
        public void FillSpecialValues(sdTicket Ticket) {
            ContentValues USUARIO = GetUsuarioByCodigo(pBasics.Normalize(Ticket.GetCabecera().getUsuarioCreacion()));
            if (USUARIO != null) {
                Ticket.GetCabecera().setUsuarioCreacion_Nombre(USUARIO.getAsString("Nombre"));
                Ticket.GetCabecera().setUsuarioCreacion_Foto(USUARIO.getAsByteArray("Imagen"));
            }
            // The collecting user is optional; the lookup runs only when it is set.
            if (pBasics.isNotNullAndEmpty(Ticket.GetCabecera().getUsuarioCobro())) {
                USUARIO = GetUsuarioByCodigo(pBasics.Normalize(Ticket.GetCabecera().getUsuarioCobro()));
                if (USUARIO != null)
                    Ticket.GetCabecera().setUsuarioCobro_Nombre(USUARIO.getAsString("Nombre"));
            }

            ContentValues CLIENTE = GetClienteByCodigo(Ticket.GetCabecera().getCliente());
            if (CLIENTE != null)
                Ticket.GetCabecera().setCliente_Nombre(CLIENTE.getAsString("Nombre"));

            for (sdTicketDto TD : Ticket.GetDtosTicket()) {
                ContentValues ROW = GetDescuentoByCodigo(TD.getDescuento());
                if (ROW != null)
                    TD.setDescuento_Nombre(ROW.getAsString("Nombre"));
            }

            ContentValues PUESTO = GetPuestoByCodigo(pBasics.Normalize(Ticket.GetCabecera().getZona()), pBasics.Normalize(Ticket.GetCabecera().getPuesto()));
            if (PUESTO != null)
                Ticket.GetCabecera().setPuesto_Nombre(PUESTO.getAsString("Nombre"));

            ContentValues TARIFA = GetTarifaByCodigo(pBasics.Normalize(Ticket.GetCabecera().getTarifa()));
            if (TARIFA != null)
                Ticket.GetCabecera().setTarifa_Nombre(TARIFA.getAsString("Nombre"));

            // Lines are walked while holding Ticket.lineasLockObject. Code that changes the line
            // list concurrently has to take the same lock.
            synchronized (Ticket.lineasLockObject) {
                for (sdTicketLinea TL : Ticket.GetLineasTicket()) {
                    // Tipo de Pack
                    if ("3".equals(TL.getTipo())) {
                        ContentValues TPVALUE = GetTipoPackByCodigo(TL.getTipoPack(), TL.getGrupoPack());

                        if (TPVALUE != null)
                            TL.setGrupoPackNombre(TPVALUE.getAsString("Nombre"));
                    }

                    if (TL.getModificadores().size() > 0) {
                        for (sdTicketLineaModificador TLM : TL.getModificadores()) {
                            ContentValues MODI = GetModificadorByCodigo(TLM.getCodigoModificador(), TLM.getCodigoModificadorValor());

                            if (MODI != null) {
                                TLM.setNombreModificadorValor(MODI.getAsString("Nombre"));
                            } else {
                                TLM.setNombreModificadorValor("");
                            }
                        }
                    }

                    // Packs
                    if (pBasics.isEquals(TL.getTipo(), "2")) {
                        // is it a complete PACK
                        if (IsPackComplete(Ticket, TL)) {
                            TL.setIsPackComplete(true);
                        } else {
                            TL.setIsPackComplete(false);
                        }
                    }
                }
            }

            // Payments are walked under Ticket.pagosLockObject for the same reason as the lines.
            synchronized (Ticket.pagosLockObject) {
                for (sdTicketPago TP : Ticket.GetPagosTicket()) {
                    ContentValues PAGO = GetMedioPagoByCodigo(pBasics.Normalize(TP.getMedioPago()));
                    if (PAGO != null) {
                        TP.setMedioPago_Nombre(PAGO.getAsString("Nombre"));
                        TP.setMedioPago_Imagen(PAGO.getAsByteArray("Imagen"));
                    }
                }
            }
        }

        /*
         * NextTicket
         */
        public Integer NextTicket(String caja) {
            return NextTicketInterno(caja);
        }

        /**
         * Per-caja ticket counter kept in config. If it is missing, it is seeded from max(Codigo)
         * of that caja's tickets. The incremented value is written back before it is returned.
         */
        private Integer NextTicketInterno(String caja) {
            String CODIGO = gsConfigData.GetConfig("CAJA", getKey("NTICKET") + caja);
            Integer numero_s;

            if (!pBasics.isNotNullAndEmpty(CODIGO)) {
                // SIN NÚMERO GUARDADO SE PARTE DEL MÁXIMO DE LA TABLA
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);

                gds_CabeceraTicket.setQuery("SELECT max(Codigo) FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "'");
                gds_CabeceraTicket.ActivateDataConnection(false);

                Integer numero = 0;
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0))
                        numero = 0;
                    else
                        numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
                CODIGO = String.valueOf(numero);
            }

            // A stored value that is not numeric throws here, and the exception is not caught in
            // this method.
            numero_s = Integer.parseInt(CODIGO);
            numero_s = numero_s + 1;
            gsConfigData.SetConfig("CAJA", getKey("NTICKET") + caja, String.valueOf(numero_s));

            return numero_s;
        }

        /*
         * Generador del número de comanda
         */
        public Integer NextCocina() {
            return NextCocinaInterno();
        }

        /**
         * Only the "main" connection uses the bare key; every other connection gets a "T" suffix,
         * so each set of counters is stored apart. Example: NTICKET for caja "01" becomes
         * "NTICKET01" on main and "NTICKETT01" otherwise.
         */
        private String getKey(String input) {
            String tmpKey;
            if ("main".equals(ConnectionId))
                tmpKey = input;
            else
                tmpKey = input + "T";

            return tmpKey;
        }

        /**
         * Kitchen order counter shared by all cajas: the config key has no caja suffix, and the
         * seed query has no caja filter.
         */
        private Integer NextCocinaInterno() {
            String CODIGO = gsConfigData.GetConfig("CLNT", getKey("NCOCINA"));
            Integer numero_s;

            if (!pBasics.isNotNullAndEmpty(CODIGO)) {
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);

                gds_CabeceraTicket.setQuery("SELECT max(CodigoCocina) FROM td_CabecerasTicket");
                gds_CabeceraTicket.ActivateDataConnection(false);

                Integer numero = 0;
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0))
                        numero = 0;
                    else
                        numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
                CODIGO = String.valueOf(numero);
            }

            numero_s = Integer.valueOf(CODIGO);
            numero_s = numero_s + 1;
            gsConfigData.SetConfig("CLNT", getKey("NCOCINA"), String.valueOf(numero_s));

            return numero_s;
        }

        /*
         * Rollback the fiscal number to the previous one.
         */
        public void RollbackFiscalNumber(String caja, Integer number) {
            // Stores number - 1 so the next NextFiscal call hands out the same number again.
            // Example: rolling back 42 stores "41", and the next call returns 42 unless a region
            // floor is higher.
            gsConfigData.SetConfig("CAJA", getKey("NFISCAL") + caja, String.valueOf(number - 1));
        }

        /*
         * Next Fiscal ticket number
         */
        public Integer NextFiscal(String caja) {
            return NextFiscalInterno(caja);
        }

        /**
         * Same computation as NextFiscalReadOnlyInterno, but the result is stored back, so each
         * call uses up one fiscal number for this caja. The region floor (MinimoFa) is applied
         * before storing. Example: stored "41" gives 42. With a Honduras or Colombia floor of 100
         * it gives 100 and stores "100".
         */
        private Integer NextFiscalInterno(String caja) {
            int MinimoFa = 0;
            String REGION = gsRegionData.getSelectedRegion();

            // Regions "25" and "6" read a minimum first number from config. A missing or
            // unparsable value leaves MinimoFa at 0, which never raises the result.
            if (pBasics.isEquals("25", REGION)) {
                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA");
                try {
                    MinimoFa = Integer.parseInt(VALOR);
                } catch (Exception ignored) {
                    MinimoFa = 0;
                }
            }

            if (pBasics.isEquals("6", REGION)) {
                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA");
                MinimoFa = 0;
                try {
                    MinimoFa = Integer.parseInt(VALOR);
                } catch (Exception ignored) {
                    MinimoFa = 0;
                }

            }

            String CODIGO = gsConfigData.GetConfig("CAJA", getKey("NFISCAL") + caja);
            Integer numero_s;

            if (!pBasics.isNotNullAndEmpty(CODIGO)) {
                // SIN NÚMERO GUARDADO SE PARTE DEL MÁXIMO DE LA TABLA
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);

                // Seeding ignores tickets of Tipo 'A', so only the other types decide where the
                // fiscal series resumes.
                gds_CabeceraTicket.setQuery("SELECT max(CodigoFiscal) FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "' and Tipo <> 'A'");
                gds_CabeceraTicket.ActivateDataConnection(false);

                Integer numero = 0;
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    // max() over no matching rows still returns one row with a NULL value. It is
                    // mapped to 0, so the first fiscal number for a new caja is 1 (or the floor,
                    // if higher).
                    if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0))
                        numero = 0;
                    else
                        numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
                CODIGO = String.valueOf(numero);
            }

            numero_s = Integer.valueOf(CODIGO);
            numero_s = numero_s + 1;

            if (numero_s < MinimoFa) {
                numero_s = MinimoFa;
            }

            gsConfigData.SetConfig("CAJA", getKey("NFISCAL") + caja, String.valueOf(numero_s));

            return numero_s;
        }

        /*
         * Read only next FISCAL number. Does not increment.
         */
        public Integer NextFiscalReadOnly(String caja) {
            return NextFiscalReadOnlyInterno(caja);
        }

        /**
         * Read-only preview of NextFiscal: same seed and floor, but nothing is written, so
         * repeated calls return the same value until NextFiscal runs.
         */
        private Integer NextFiscalReadOnlyInterno(String caja) {
            int MinimoFa = 0;
            String REGION = gsRegionData.getSelectedRegion();

            if (pBasics.isEquals("25", REGION)) {
                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA");
                try {
                    MinimoFa = Integer.parseInt(VALOR);
                } catch (Exception ignored) {
                    MinimoFa = 0;
                }
            }

            if (pBasics.isEquals("6", REGION)) {
                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA");
                MinimoFa = 0;
                try {
                    MinimoFa = Integer.parseInt(VALOR);
                } catch (Exception ignored) {
                    MinimoFa = 0;
                }

            }

            String CODIGO = gsConfigData.GetConfig("CAJA", getKey("NFISCAL") + caja);
            Integer numero_s;
            if (!pBasics.isNotNullAndEmpty(CODIGO)) {
                // SIN NÚMERO GUARDADO SE PARTE DEL MÁXIMO DE LA TABLA
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);

                gds_CabeceraTicket.setQuery("SELECT max(CodigoFiscal) FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "' and Tipo <> 'A'");
                gds_CabeceraTicket.ActivateDataConnection(false);

                Integer numero = 0;
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0))
                        numero = 0;
                    else
                        numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
                CODIGO = String.valueOf(numero);
            }

            numero_s = Integer.valueOf(CODIGO);
            numero_s = numero_s + 1;

            if (numero_s < MinimoFa) {
                numero_s = MinimoFa;
            }

            return numero_s;
        }

        /*
         * Rollback the proforma number to the previous one.
         */
        public void RollbackProformaNumber(String caja, Integer number) {
            // Like RollbackFiscalNumber: stores number - 1 so the same proforma number is issued
            // again next time.
            gsConfigData.SetConfig("CAJA", getKey("NPROFMA") + caja, String.valueOf(number - 1));
        }

        /*
         * Next proforma number
         */
        public Integer NextProforma(String caja) {
            return NextProformaInterno(caja);
        }

        /**
         * Proforma numbers are never seeded from the table. A missing counter starts at 0, so the
         * first proforma for a caja is 1.
         */
        private Integer NextProformaInterno(String caja) {
            String CODIGO = gsConfigData.GetConfig("CAJA", getKey("NPROFMA") + caja);
            Integer numero_s;

            if (!pBasics.isNotNullAndEmpty(CODIGO))
                CODIGO = String.valueOf(0);

            numero_s = Integer.valueOf(CODIGO);
            numero_s = numero_s + 1;

            gsConfigData.SetConfig("CAJA", getKey("NPROFMA") + caja, String.valueOf(numero_s));

            return numero_s;
        }

        /*
         * Read next fiscal number. Do not increment
         */
        public Integer NextFiscalPrefetch(String caja) {
            return NextFiscalPrefetchInterno(caja);
        }

        /**
         * Preview without the region floor. Where MinimoFa applies, this can return less than
         * NextFiscal would. Example: stored "5" with a floor of 100 gives 6 here but 100 there.
         */
        private Integer NextFiscalPrefetchInterno(String caja) {
            String CODIGO = gsConfigData.GetConfig("CAJA", getKey("NFISCAL") + caja);
            Integer numero_s;

            if (!pBasics.isNotNullAndEmpty(CODIGO)) {
                // SIN NÚMERO GUARDADO SE PARTE DEL MÁXIMO DE LA TABLA
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);

                gds_CabeceraTicket.setQuery("SELECT max(CodigoFiscal) FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "' and Tipo <> 'A'");
                gds_CabeceraTicket.ActivateDataConnection(false);

                Integer numero = 0;
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0))
                        numero = 0;
                    else
                        numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
                CODIGO = String.valueOf(numero);
            }

            numero_s = Integer.valueOf(CODIGO);
            numero_s = numero_s + 1;

            return numero_s;
        }

    }

}
