/*
 * Turns a request path into a string reply by picking one handler method and passing it the path's
 * trailing segments. Parse tries the routes in a fixed order and asks IsAction whether the path
 * contains each route's fragment; the first route that matches wins, as long as it either needs no
 * arguments or gets them back. For routes with arguments, GetParameters cuts a fixed-length prefix
 * off the path and GenericGetParameters splits the rest on '/' and turns "__" back into '/'.
 * Nothing is kept between calls, each request gets a new handler object, and a path that no route
 * takes gets the text "null".
 */
package com.zenvatix.siodroid.server.functions;

/**
 * Has no fields, so the reply to a Parse call depends only on its argument and on the handlers it
 * calls.
 */
public class fLauncher {
    /**
     * One constant per route. IsAction links each constant to the path fragment that selects it,
     * and GetParameters holds the prefix to cut for the constants that carry arguments. The order
     * of the constants plays no part in routing, which follows only the order of the checks in
     * Parse.
     */
    enum ActionsEnum {
        aVersion,
        aUsuariosGetList,
        aUsuariosGetImagen,
        aUsuariosGetPermisos,
        aDataInfoEmpresa,
        aDataInfoEmpresaImagen,
        aModificadores,
        aModificadoresValues,
        aDiferenciaciones,
        aDiferenciacionesValues,
        aPacks,
        aPacksValues,
        aPropiedades,
        aPropiedadesValues,
        aClientesList,
        aProveedoresList,
        aFamiliasList,
        aFamiliaImagen,
        aFamiliaImagenHRES,
        aArticulosList,
        aArticuloFicha,
        aArticuloImagen,
        aArticuloImagenHRES,
        aArticulosImagenPadlist,
        aArticuloImagenPad,
        aArticulosInfoPadList,
        aArticuloImagenInfo,
        aArticulosDiferenciaciones,
        aArticulosModificadores,
        aArticulosPacks,
        aArticulosPropiedades,
        aArticulosSuplementos,
        aTarifasList,
        aTarifasArticulosList,
        aZonasList,
        aPuestosList,
        aPuestoImage,
        aImpuestosList,
        aDescuentosList,
        aMediosPagoList,
        aMediosPagoImagen,
        aDivisasList,
        aDivisaImagen,
        aConfiguracionList,
        aPermisosList,
        aGruposProduccionList,
        aGetTicketTableList,
        aGetTicketTableListByZona,
        aGetNextTicket,
        aGetNextAbono,
        aGetNextCocina,
        aGetNextFactura,
        aTicketDelete,
        aTicketGetTicket,
        aTicketGetticketAndLock,
        aTicketLock,
        aTicketUnlock,
        aTicketPrintVale,
        aTicketPrintTicket,
        aTicketPrintProforma,
        aTicketSaveTicket,
        aTicketSaveTicketAndUnlock,
        aTicketSaveTicketAndUnlockAndPrint,
        aGetTicketTableListByZonaPuesto,
        aPartePrintParte,
        aPartePrintRecibo,
        aTicketPrintTicketRegalo,
        aValeGet,
        aValeSetUsado,
        aTicketLanguage,
        aArticuloGetStock,
        aStatsGlobal,
        aTicketGetByPuesto,
        aTicketGetByPuestoAndLock,
        aJouneyIsOpen,
        aGetNextClientCode,
        aInsertClient,
        aUpdateClient,
        aIsCliLicenseOk,
        aGetNextFreeCliLicense,
        aSetCliLicenseInUse,
        aIsCliPragmaSuitable,
        aTicketSaveTicketNoKitchen,
        aTicketSaveTicketAndUnlockNoKitchen,
        aTicketAddImpresiones,
        aTicketInfoExtraSave,
        aSetTerminalInfo,
        aMovimientoCajaDelete,
        aMovimientoCajaSet,
        aSaldoPendiente
    };

    /**
     * Nothing to set up; Parse creates the handler objects for each request.
     */
    public fLauncher() {
    }

    /**
     * The checks run top to bottom and the first hit returns, so order matters wherever one
     * route's fragment lies inside another's, as "/articulos/getlist" does inside
     * "/articulos/getlistpadimage". When a route that takes arguments matches but GetParameters
     * gives null, its block is skipped and the scan goes on to later checks. This is how a longer
     * path gets past a shorter match.
     */
    public String Parse(String InComingData) {
        // Checked first and by plain substring, so any path that contains "/getversion" anywhere
        // goes to fVersion before any other route is looked at.
        if (IsAction(InComingData, ActionsEnum.aVersion))
            return new fVersion().Parse(InComingData);
        // IsAction needs only "/terminal/set", but GetParameters also needs the slash after it. A
        // bare "/terminal/set" therefore gets null here, matches no later route, and the reply is
        // "null".
        if (IsAction(InComingData, ActionsEnum.aSetTerminalInfo)) {
            // Only the first segment is used. "/terminal/set/T01" is cut after its 14 prefix
            // characters to "T01", which gives {"T01"}; any further segments are dropped.
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aSetTerminalInfo);
            if (PARAMS != null)
                return new fTerminalInfo().SetTerminal(PARAMS[0]);
        }

        // These two routes take no arguments, so whatever follows the fragment is ignored.
        if (IsAction(InComingData, ActionsEnum.aDataInfoEmpresa))
            return new fDataInfoEmpresa().GetDataInfoEmpresaList();
        if (IsAction(InComingData, ActionsEnum.aDataInfoEmpresaImagen))
            return new fDataInfoEmpresa().GetDataInfoEmpresaImage();

        if (IsAction(InComingData, ActionsEnum.aUsuariosGetList))
            return new fUsuarios().GetUsuariosList();
        // Here the slash is part of the IsAction fragment, so "/usuarios/getimagen" with no id
        // matches nothing. "/usuarios/getimagen/7" is cut after 20 characters to "7".
        if (IsAction(InComingData, ActionsEnum.aUsuariosGetImagen)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aUsuariosGetImagen);
            if (PARAMS != null)
                return new fUsuarios().GetUsuarioImage(PARAMS[0]);
        }

        // Only PARAMS[0] is passed on: "/usuarios/getpermisos/7/x" still calls
        // GetUsuarioPermisos("7"), and "x" is dropped.
        if (IsAction(InComingData, ActionsEnum.aUsuariosGetPermisos)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aUsuariosGetPermisos);
            if (PARAMS != null)
                return new fUsuarios().GetUsuarioPermisos(PARAMS[0]);
        }

        // Neither "/diferenciaciones/getlist" nor "/diferenciaciones/getvalueslist" contains the
        // other, so the order within this pair does not matter. The same is true of the
        // modificadores, packs and propiedades pairs below.
        if (IsAction(InComingData, ActionsEnum.aDiferenciaciones))
            return new fDiferenciaciones().GetDiferenciacionesList();
        if (IsAction(InComingData, ActionsEnum.aDiferenciacionesValues))
            return new fDiferenciaciones().GetDiferenciacionesValuesList();

        if (IsAction(InComingData, ActionsEnum.aModificadores))
            return new fModificadores().GetModificadoresList();
        if (IsAction(InComingData, ActionsEnum.aModificadoresValues))
            return new fModificadores().GetModificadoresValuesList();

        if (IsAction(InComingData, ActionsEnum.aPacks))
            return new fPacks().GetPacksList();
        if (IsAction(InComingData, ActionsEnum.aPacksValues))
            return new fPacks().GetPacksValuesList();

        if (IsAction(InComingData, ActionsEnum.aPropiedades))
            return new fPropiedades().GetPropiedadesList();
        if (IsAction(InComingData, ActionsEnum.aPropiedadesValues))
            return new fPropiedades().GetPropiedadesValuesList();

        if (IsAction(InComingData, ActionsEnum.aClientesList))
            return new fClientes().GetClientesList();

        if (IsAction(InComingData, ActionsEnum.aProveedoresList))
            return new fProveedores().GetProveedoresList();

        // "/familias/getlist" is not inside either image fragment, so the list route can come
        // first without taking image requests.
        if (IsAction(InComingData, ActionsEnum.aFamiliasList))
            return new fFamilias().GetFamiliasList();
        // IsAction's "/familias/getimagen" also matches "/familias/getimagenhires/12".
        // GetParameters then looks for "/familias/getimagen/" with its slash, which that path
        // lacks, so PARAMS is null and the request falls through to the hi-res block below.
        if (IsAction(InComingData, ActionsEnum.aFamiliaImagen)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aFamiliaImagen);
            if (PARAMS != null)
                return new fFamilias().GetFamiliaImage(PARAMS[0]);
        }
        // Hi-res paths get here only after the plain image block has turned them away.
        // "/familias/getimagenhires/12" is cut after 25 characters to "12".
        if (IsAction(InComingData, ActionsEnum.aFamiliaImagenHRES)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aFamiliaImagenHRES);
            if (PARAMS != null)
                return new fFamilias().GetFamiliaImageHIRES(PARAMS[0]);
        }

        // Both pad lists must be tested before the plain article list. "/articulos/getlist" is a
        // substring of both pad fragments, and the plain list takes no arguments, so if it came
        // first it would claim their requests.
        if (IsAction(InComingData, ActionsEnum.aArticulosImagenPadlist))
            return new fArticulos().GetArticulosImagePADList();
        if (IsAction(InComingData, ActionsEnum.aArticulosInfoPadList))
            return new fArticulos().GetArticulosInfoPADList();
        // Any path that contains "/articulos/getlist" and gets this far returns here, and its
        // trailing segments are ignored.
        if (IsAction(InComingData, ActionsEnum.aArticulosList))
            return new fArticulos().GetArticulosList();
        // Requests must carry the slash after "/articulos/getficha". The GetParameters test leaves
        // the slash out, but its cut length of 20 counts it, so "/articulos/getficha/A1" becomes
        // "A1".
        if (IsAction(InComingData, ActionsEnum.aArticuloFicha)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aArticuloFicha);
            if (PARAMS != null)
                return new fArticulos().GetArticuloFicha(PARAMS[0]);
        }
        // As with families, "/articulos/getimagen" also matches the hires, pad and info image
        // paths. GetParameters requires "/articulos/getimagen/", so those paths get null here and
        // go on to their own blocks below.
        if (IsAction(InComingData, ActionsEnum.aArticuloImagen)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aArticuloImagen);
            if (PARAMS != null)
                return new fArticulos().GetArticuloImage(PARAMS[0]);
        }
        // Each of these three image blocks is reached only after the plain image block has turned
        // the path away. None of their three fragments contains another, so their order among
        // themselves does not matter.
        if (IsAction(InComingData, ActionsEnum.aArticuloImagenHRES)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aArticuloImagenHRES);
            if (PARAMS != null)
                return new fArticulos().GetArticuloImageHIRES(PARAMS[0]);
        }
        if (IsAction(InComingData, ActionsEnum.aArticuloImagenPad)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aArticuloImagenPad);
            if (PARAMS != null)
                return new fArticulos().GetArticuloImagePAD(PARAMS[0]);
        }
        if (IsAction(InComingData, ActionsEnum.aArticuloImagenInfo)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aArticuloImagenInfo);
            if (PARAMS != null)
                return new fArticulos().GetArticuloImageINFO(PARAMS[0]);
        }
        // Each of the per-article lists below passes one segment, the text after the fragment and
        // its slash: "/articulos/getpacks/A1" gives "A1".
        if (IsAction(InComingData, ActionsEnum.aArticulosDiferenciaciones)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aArticulosDiferenciaciones);
            if (PARAMS != null)
                return new fArticulos().GetArticulosDiferenciacionesList(PARAMS[0]);
        }
        if (IsAction(InComingData, ActionsEnum.aArticulosModificadores)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aArticulosModificadores);
            if (PARAMS != null)
                return new fArticulos().GetArticulosModificadoresList(PARAMS[0]);
        }
        if (IsAction(InComingData, ActionsEnum.aArticulosPacks)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aArticulosPacks);
            if (PARAMS != null)
                return new fArticulos().GetArticulosPacksList(PARAMS[0]);
        }
        if (IsAction(InComingData, ActionsEnum.aArticulosPropiedades)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aArticulosPropiedades);
            if (PARAMS != null)
                return new fArticulos().GetArticulosPropiedadesList(PARAMS[0]);
        }
        if (IsAction(InComingData, ActionsEnum.aArticulosSuplementos)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aArticulosSuplementos);
            if (PARAMS != null)
                return new fArticulos().GetArticulosSuplementosList(PARAMS[0]);
        }

        // "/tarifas/getlist" is not inside "/tarifas/getarticuloslist", so these two routes do not
        // depend on their order.
        if (IsAction(InComingData, ActionsEnum.aTarifasList))
            return new fTarifas().GetTarifasList();
        // Like the image routes, this needs the slash after the fragment. Without it PARAMS is
        // null and the reply ends up as "null".
        if (IsAction(InComingData, ActionsEnum.aTarifasArticulosList)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTarifasArticulosList);
            if (PARAMS != null)
                return new fTarifas().GetTarifasArticulosList(PARAMS[0]);
        }

        if (IsAction(InComingData, ActionsEnum.aZonasList))
            return new fZonas().GetZonasList();

        if (IsAction(InComingData, ActionsEnum.aPuestosList))
            return new fPuestos().GetPuestosList();
        // Same image pattern: IsAction matches "/puestos/getimagen", but parameters come back only
        // when a slash follows.
        if (IsAction(InComingData, ActionsEnum.aPuestoImage)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aPuestoImage);
            if (PARAMS != null)
                return new fPuestos().GetPuestoImage(PARAMS[0]);
        }

        // The impuestos and descuentos lists take no arguments, and any trailing path is ignored.
        if (IsAction(InComingData, ActionsEnum.aImpuestosList))
            return new fImpuestos().GetImpuestosList();

        if (IsAction(InComingData, ActionsEnum.aDescuentosList))
            return new fDescuentos().GetDescuentosList();

        // The MediosPago and divisa image routes follow the family pattern: the list takes
        // nothing, and the image needs a fragment that ends in a slash.
        if (IsAction(InComingData, ActionsEnum.aMediosPagoList))
            return new fMediosPago().GetMediosPagoList();
        if (IsAction(InComingData, ActionsEnum.aMediosPagoImagen)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aMediosPagoImagen);
            if (PARAMS != null)
                return new fMediosPago().GetMediosPagoImage(PARAMS[0]);
        }

        if (IsAction(InComingData, ActionsEnum.aDivisasList))
            return new fDivisas().GetDivisasList();
        if (IsAction(InComingData, ActionsEnum.aDivisaImagen)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aDivisaImagen);
            if (PARAMS != null)
                return new fDivisas().GetDivisaImage(PARAMS[0]);
        }

        if (IsAction(InComingData, ActionsEnum.aConfiguracionList))
            return new fConfiguracion().GetConfiguracionList();

        if (IsAction(InComingData, ActionsEnum.aPermisosList))
            return new fPermisos().GetPermisosList();
        if (IsAction(InComingData, ActionsEnum.aGruposProduccionList))
            return new fGruposProduccion().GetGruposProduccionList();

        // The three table-list routes must come before aTicketGetTicket further down, because
        // "/tickets/getticket" is the start of "/tickets/gettickettablelist…" and that check does
        // not exclude table lists. Once one of these three matches, its GetParameters never
        // returns null, so a table-list path always ends in one of these blocks.
        if (IsAction(InComingData, ActionsEnum.aGetTicketTableList)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aGetTicketTableList);
            if (PARAMS != null)
                return new fTicket().GetTicketTableList(PARAMS[0]);
        }
        // Two segments are read: "/tickets/gettickettablelistbyzona/3/1" gives {"3","1"}. Callers
        // must send both, because PARAMS[1] is read without checking the length.
        if (IsAction(InComingData, ActionsEnum.aGetTicketTableListByZona)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aGetTicketTableListByZona);
            if (PARAMS != null)
                return new fTicket().GetTicketTableListByZona(PARAMS[0], PARAMS[1]);
        }
        // Three segments are read, in order, as PARAMS[0] to PARAMS[2].
        if (IsAction(InComingData, ActionsEnum.aGetTicketTableListByZonaPuesto)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aGetTicketTableListByZonaPuesto);
            if (PARAMS != null)
                return new fTicket().GetTicketTableListByZonaPuesto(PARAMS[0], PARAMS[1], PARAMS[2]);
        }
        // The next-number routes take two segments each, except the cocina route, which reads only
        // PARAMS[0].
        if (IsAction(InComingData, ActionsEnum.aGetNextTicket)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aGetNextTicket);
            if (PARAMS != null)
                return new fTicket().GetNextTicket(PARAMS[0], PARAMS[1]);
        }
        // The fragment is "/tickets/ticketnextfiscal" and the handler is GetNextFiscal; the
        // constant's name differs from both.
        if (IsAction(InComingData, ActionsEnum.aGetNextFactura)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aGetNextFactura);
            if (PARAMS != null)
                return new fTicket().GetNextFiscal(PARAMS[0], PARAMS[1]);
        }
        if (IsAction(InComingData, ActionsEnum.aGetNextAbono)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aGetNextAbono);
            if (PARAMS != null)
                return new fTicket().GetNextAbono(PARAMS[0], PARAMS[1]);
        }
        if (IsAction(InComingData, ActionsEnum.aGetNextCocina)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aGetNextCocina);
            if (PARAMS != null)
                return new fTicket().GetNextCocina(PARAMS[0]);
        }
        // Delete accepts a short form and a long form.
        if (IsAction(InComingData, ActionsEnum.aTicketDelete)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketDelete);
            if (PARAMS != null) {
                // With six or more segments, the first six are passed through. With fewer, the
                // fifth and sixth are filled with "N" and "S": "/tickets/ticketdelete/1/2/3/4" is
                // cut after 22 characters and calls DeleteTicket("1","2","3","4","N","S"). Both
                // forms need at least four segments.
                if (PARAMS.length >= 6)
                    return new fTicket().DeleteTicket(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3], PARAMS[4], PARAMS[5]);
                else
                    return new fTicket().DeleteTicket(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3], "N", "S");
            }
        }
        // IsAction excludes the and-lock and by-puesto paths, and the table lists are handled
        // earlier, so only plain get-ticket paths get here. "/tickets/getticket/1/2/3" is cut
        // after 19 characters and gives three segments.
        if (IsAction(InComingData, ActionsEnum.aTicketGetTicket)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketGetTicket);
            if (PARAMS != null)
                return new fTicket().GetTicket(PARAMS[0], PARAMS[1], PARAMS[2]);
        }
        if (IsAction(InComingData, ActionsEnum.aTicketGetticketAndLock)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketGetticketAndLock);
            if (PARAMS != null) {
                // Five segments are required and a sixth is optional. Segments 1/2/3/4/5 become
                // GetTicketAndLock("1","2","3","4","5","").
                if (PARAMS.length >= 6)
                    return new fTicket().GetTicketAndLock(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3], PARAMS[4], PARAMS[5]);
                else
                    return new fTicket().GetTicketAndLock(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3], PARAMS[4], "");
            }
        }
        // This is the only call inside a try. PARAMS is indexed inside the try, so any exception,
        // including one from an absent segment, becomes the empty reply instead of leaving Parse.
        if (IsAction(InComingData, ActionsEnum.aTicketLock)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketLock);
            if (PARAMS != null) {
                // Stays empty and is what gets returned when the lock call throws.
                String result = "";
                try {
                    return new fTicket().LockTicket(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3]);
                } catch (Exception ex) {
                }
                return result;
            }
        }
        // "/tickets/ticketunlock" does not contain "/tickets/ticketlock", so the lock and unlock
        // routes cannot catch each other's paths. Unlock reads three segments.
        if (IsAction(InComingData, ActionsEnum.aTicketUnlock)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketUnlock);
            if (PARAMS != null)
                return new fTicket().UnlockTicket(PARAMS[0], PARAMS[1], PARAMS[2]);
        }
        // The print, regalo and proforma fragments are all distinct, so their order here does not
        // matter. Print reads four segments, and the other two read three.
        if (IsAction(InComingData, ActionsEnum.aTicketPrintTicket)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketPrintTicket);
            if (PARAMS != null)
                return new fTicket().PrintTicket(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3]);
        }

        if (IsAction(InComingData, ActionsEnum.aTicketPrintTicketRegalo)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketPrintTicketRegalo);
            if (PARAMS != null)
                return new fTicket().PrintTicketRegalo(PARAMS[0], PARAMS[1], PARAMS[2]);
        }
        if (IsAction(InComingData, ActionsEnum.aTicketPrintProforma)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketPrintProforma);
            if (PARAMS != null)
                return new fTicket().PrintProformaTicket(PARAMS[0], PARAMS[1], PARAMS[2]);
        }

        // Vale printing reads four segments.
        if (IsAction(InComingData, ActionsEnum.aTicketPrintVale)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketPrintVale);
            if (PARAMS != null) {
                return new fTicket().PrintValeTicket(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3]);
            }
        }

        // "/tickets/saveinfoextraticket" and "/tickets/addimpresiones" do not contain
        // "/tickets/saveticket", so the save routes below never take these paths.
        if (IsAction(InComingData, ActionsEnum.aTicketInfoExtraSave)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketInfoExtraSave);
            if (PARAMS != null)
                return new fTicket().SaveInfoExtraTicket(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3]);
        }
        if (IsAction(InComingData, ActionsEnum.aTicketAddImpresiones)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketAddImpresiones);
            if (PARAMS != null)
                return new fTicket().AddImpresiones(PARAMS[0], PARAMS[1], PARAMS[2]);
        }

        // IsAction's exclusions give each of the five save paths exactly one action, so the order
        // of these blocks does not matter. Each cut uses that variant's own full fragment:
        // "/tickets/saveticket/1/X" gives {"1","X"}, and any '/' inside X must be sent as "__".
        if (IsAction(InComingData, ActionsEnum.aTicketSaveTicket)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketSaveTicket);
            if (PARAMS != null)
                return new fTicket().SaveTicket(PARAMS[0], PARAMS[1]);
        }
        if (IsAction(InComingData, ActionsEnum.aTicketSaveTicketNoKitchen)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketSaveTicketNoKitchen);
            if (PARAMS != null)
                return new fTicket().SaveTicketNoKitchen(PARAMS[0], PARAMS[1]);
        }
        if (IsAction(InComingData, ActionsEnum.aTicketSaveTicketAndUnlock)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketSaveTicketAndUnlock);
            if (PARAMS != null)
                return new fTicket().SaveTicketAndUnlock(PARAMS[0], PARAMS[1]);
        }
        if (IsAction(InComingData, ActionsEnum.aTicketSaveTicketAndUnlockNoKitchen)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketSaveTicketAndUnlockNoKitchen);
            if (PARAMS != null)
                return new fTicket().SaveTicketAndUnlockNoKitchen(PARAMS[0], PARAMS[1]);
        }
        // Three segments are read, one more than the other save routes.
        if (IsAction(InComingData, ActionsEnum.aTicketSaveTicketAndUnlockAndPrint)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketSaveTicketAndUnlockAndPrint);
            if (PARAMS != null)
                return new fTicket().SaveTicketAndUnlockAndPrint(PARAMS[0], PARAMS[1], PARAMS[2]);
        }

        // The parte and recibo printing routes read two segments each.
        if (IsAction(InComingData, ActionsEnum.aPartePrintParte)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aPartePrintParte);
            if (PARAMS != null)
                return new fParte().PrintParte(PARAMS[0], PARAMS[1]);
        }
        if (IsAction(InComingData, ActionsEnum.aPartePrintRecibo)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aPartePrintRecibo);
            if (PARAMS != null)
                return new fParte().PrintRecibo(PARAMS[0], PARAMS[1]);
        }

        // The vale get and setusado routes read four segments each. "/vales/get" is not part of
        // "/vales/setusado", so neither route takes the other's paths.
        if (IsAction(InComingData, ActionsEnum.aValeGet)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aValeGet);
            if (PARAMS != null)
                return new fTicket().GetVale(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3]);
        }
        if (IsAction(InComingData, ActionsEnum.aValeSetUsado)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aValeSetUsado);
            if (PARAMS != null)
                return new fTicket().SetValeUsado(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3]);
        }
        // Two segments are read.
        if (IsAction(InComingData, ActionsEnum.aTicketLanguage)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketLanguage);
            if (PARAMS != null)
                return new fTicket().TicketPrintLanguage(PARAMS[0], PARAMS[1]);
        }

        // The fragment uses the singular "/articulo/", which no "/articulos/…" path contains. Two
        // segments are read.
        if (IsAction(InComingData, ActionsEnum.aArticuloGetStock)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aArticuloGetStock);
            if (PARAMS != null)
                return new fArticulos().GetArticuloStock(PARAMS[0], PARAMS[1]);
        }

        // Takes no arguments.
        if (IsAction(InComingData, ActionsEnum.aStatsGlobal))
            return new fStats().getStatsGlobal();

        // Six segments are required. Unlike delete and get-and-lock, there is no short form with
        // defaults. The by-puesto check below could not match these paths anyway, because its
        // fragment ends in a slash and here "andlock" follows the same text.
        if (IsAction(InComingData, ActionsEnum.aTicketGetByPuestoAndLock)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketGetByPuestoAndLock);
            if (PARAMS != null)
                return new fTicket().GetTicketByPuestoAndLock(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3], PARAMS[4], PARAMS[5]);
        }

        // Three segments are read.
        if (IsAction(InComingData, ActionsEnum.aTicketGetByPuesto)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aTicketGetByPuesto);
            if (PARAMS != null)
                return new fTicket().GetTicketByPuesto(PARAMS[0], PARAMS[1], PARAMS[2]);
        }

        // The cancreatenewsales and next-client-code routes take no arguments, so the rest of the
        // path is ignored.
        if (IsAction(InComingData, ActionsEnum.aJouneyIsOpen))
            return new fTicket().CanCreateNewSales();
        if (IsAction(InComingData, ActionsEnum.aGetNextClientCode))
            return new fClientes().GetNextCliente();

        // Insert and update pass one segment, so all client data must fit in that one segment,
        // with any '/' sent as "__". "/clientes/insert/A__B" gives "A/B".
        if (IsAction(InComingData, ActionsEnum.aInsertClient)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aInsertClient);
            if (PARAMS != null)
                return new fClientes().CreateCliente(PARAMS[0]);
        }
        if (IsAction(InComingData, ActionsEnum.aUpdateClient)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aUpdateClient);
            if (PARAMS != null)
                return new fClientes().UpdateCliente(PARAMS[0]);
        }
        // The cli routes read two, one, two and one segments, in this order.
        if (IsAction(InComingData, ActionsEnum.aIsCliLicenseOk)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aIsCliLicenseOk);
            if (PARAMS != null)
                return new fCli().IsCliLicenseOK(PARAMS[0], PARAMS[1]);
        }
        if (IsAction(InComingData, ActionsEnum.aGetNextFreeCliLicense)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aGetNextFreeCliLicense);
            if (PARAMS != null)
                return new fCli().IsFreeCliLicense(PARAMS[0]);
        }
        if (IsAction(InComingData, ActionsEnum.aSetCliLicenseInUse)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aSetCliLicenseInUse);
            if (PARAMS != null)
                return new fCli().SetCliLicense(PARAMS[0], PARAMS[1]);
        }
        if (IsAction(InComingData, ActionsEnum.aIsCliPragmaSuitable)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aIsCliPragmaSuitable);
            if (PARAMS != null)
                return new fCli().IsCliLicensePragmaSuitable(PARAMS[0]);
        }
        // Caja delete reads four segments, set reads five and getsaldo reads two. "/caja/set" and
        // "/caja/getsaldo" do not contain each other.
        if (IsAction(InComingData, ActionsEnum.aMovimientoCajaDelete)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aMovimientoCajaDelete);
            if (PARAMS != null)
                return new fCaja().MovimientoCajaDelete(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3]);
        }
        if (IsAction(InComingData, ActionsEnum.aMovimientoCajaSet)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aMovimientoCajaSet);
            if (PARAMS != null)
                return new fCaja().MovimientoCajaSet(PARAMS[0], PARAMS[1], PARAMS[2], PARAMS[3], PARAMS[4]);
        }
        if (IsAction(InComingData, ActionsEnum.aSaldoPendiente)) {
            final String[] PARAMS = GetParameters(InComingData, ActionsEnum.aSaldoPendiente);
            if (PARAMS != null)
                return new fCaja().GetSaldo(PARAMS[0], PARAMS[1]);
        }

        // Reached when no check returned: either no fragment matched, or every matching route with
        // arguments got null parameters. The reply is the four-letter text "null", not a null
        // reference.
        return "null";
    }

    /**
     * True when the path contains the action's fragment anywhere, not only at the start. Some
     * cases add checks that rule out longer paths starting with the same text, so that a short
     * fragment does not also claim them.
     */
    private Boolean IsAction(String incomigData, ActionsEnum action) {
        switch (action) {
            // The order of the cases does not matter; only the order of the calls in Parse decides
            // which route wins.
            case aVersion:
                if (incomigData.contains("/getversion"))
                    return true;
                break;

            case aSetTerminalInfo:
                if (incomigData.contains("/terminal/set"))
                    return true;
                break;

            case aUsuariosGetList:
                if (incomigData.contains("/usuarios/getlist"))
                    return true;
                break;

            // Because of the slash, a bare "/usuarios/getimagen" matches no route at all.
            case aUsuariosGetImagen:
                if (incomigData.contains("/usuarios/getimagen/"))
                    return true;
                break;

            case aUsuariosGetPermisos:
                if (incomigData.contains("/usuarios/getpermisos/"))
                    return true;
                break;

            case aDataInfoEmpresa:
                if (incomigData.contains("/datainfoempresa/getlist"))
                    return true;
                break;
            case aDataInfoEmpresaImagen:
                if (incomigData.contains("/datainfoempresa/getimagen"))
                    return true;
                break;

            case aDiferenciaciones:
                if (incomigData.contains("/diferenciaciones/getlist"))
                    return true;
                break;
            case aDiferenciacionesValues:
                if (incomigData.contains("/diferenciaciones/getvalueslist"))
                    return true;
                break;

            case aModificadores:
                if (incomigData.contains("/modificadores/getlist"))
                    return true;
                break;
            case aModificadoresValues:
                if (incomigData.contains("/modificadores/getvalueslist"))
                    return true;
                break;

            case aPacks:
                if (incomigData.contains("/packs/getlist"))
                    return true;
                break;
            case aPacksValues:
                if (incomigData.contains("/packs/getvalueslist"))
                    return true;
                break;

            case aPropiedades:
                if (incomigData.contains("/propiedades/getlist"))
                    return true;
                break;
            case aPropiedadesValues:
                if (incomigData.contains("/propiedades/getvalueslist"))
                    return true;
                break;

            case aClientesList:
                if (incomigData.contains("/clientes/getlist"))
                    return true;
                break;

            case aProveedoresList:
                if (incomigData.contains("/proveedores/getlist"))
                    return true;
                break;

            case aFamiliasList:
                if (incomigData.contains("/familias/getlist"))
                    return true;
                break;
            // Also true for "/familias/getimagenhires…". Parse tells the two apart through the
            // slash check in GetParameters, not through this test.
            case aFamiliaImagen:
                if (incomigData.contains("/familias/getimagen"))
                    return true;
                break;
            case aFamiliaImagenHRES:
                if (incomigData.contains("/familias/getimagenhires"))
                    return true;
                break;

            case aArticulosImagenPadlist:
                if (incomigData.contains("/articulos/getlistpadimage"))
                    return true;
                break;
            case aArticulosInfoPadList:
                if (incomigData.contains("/articulos/getlistpadinfo"))
                    return true;
                break;
            // Also true for both pad-list paths. Parse handles this by testing those routes first;
            // there is no exclusion here.
            case aArticulosList:
                if (incomigData.contains("/articulos/getlist"))
                    return true;
                break;
            case aArticuloFicha:
                if (incomigData.contains("/articulos/getficha"))
                    return true;
                break;
            // Also true for the hires, pad and info image paths, which GetParameters separates
            // again through the slash after "getimagen".
            case aArticuloImagen:
                if (incomigData.contains("/articulos/getimagen"))
                    return true;
                break;
            case aArticuloImagenHRES:
                if (incomigData.contains("/articulos/getimagenhires"))
                    return true;
                break;
            case aArticuloImagenPad:
                if (incomigData.contains("/articulos/getimagenpad"))
                    return true;
                break;
            case aArticuloImagenInfo:
                if (incomigData.contains("/articulos/getimageninfo"))
                    return true;
                break;
            case aArticulosDiferenciaciones:
                if (incomigData.contains("/articulos/getdiferenciaciones"))
                    return true;
                break;
            case aArticulosModificadores:
                if (incomigData.contains("/articulos/getmodificadores"))
                    return true;
                break;
            case aArticulosPacks:
                if (incomigData.contains("/articulos/getpacks"))
                    return true;
                break;
            case aArticulosPropiedades:
                if (incomigData.contains("/articulos/getpropiedades"))
                    return true;
                break;
            case aArticulosSuplementos:
                if (incomigData.contains("/articulos/getsuplementos"))
                    return true;
                break;

            case aTarifasList:
                if (incomigData.contains("/tarifas/getlist"))
                    return true;
                break;
            case aTarifasArticulosList:
                if (incomigData.contains("/tarifas/getarticuloslist"))
                    return true;
                break;

            case aZonasList:
                if (incomigData.contains("/zonas/getlist"))
                    return true;
                break;

            case aPuestosList:
                if (incomigData.contains("/puestos/getlist"))
                    return true;
                break;
            case aPuestoImage:
                if (incomigData.contains("/puestos/getimagen"))
                    return true;
                break;

            case aDescuentosList:
                if (incomigData.contains("/descuentos/getlist"))
                    return true;
                break;
            case aImpuestosList:
                if (incomigData.contains("/impuestos/getlist"))
                    return true;
                break;

            case aDivisasList:
                if (incomigData.contains("/divisas/getlist"))
                    return true;
                break;
            case aDivisaImagen:
                if (incomigData.contains("/divisas/getimagen"))
                    return true;
                break;
            case aMediosPagoList:
                if (incomigData.contains("/mediospago/getlist"))
                    return true;
                break;
            case aMediosPagoImagen:
                if (incomigData.contains("/mediospago/getimagen"))
                    return true;
                break;

            case aConfiguracionList:
                if (incomigData.contains("/configuracion/getlist"))
                    return true;
                break;

            case aGruposProduccionList:
                if (incomigData.contains("/gruposproduccion/getlist"))
                    return true;
                break;

            case aPermisosList:
                if (incomigData.contains("/permisos/getlist"))
                    return true;
                break;

            // Leaves out the by-zona forms. This one check also covers by-zona-puesto, because
            // "…byzonapuesto" contains "…byzona".
            case aGetTicketTableList:
                if (incomigData.contains("/tickets/gettickettablelist"))
                    if (!incomigData.contains("/tickets/gettickettablelistbyzona"))
                        return true;
                break;
            // Leaves out by-zona-puesto, so each table-list path is matched by exactly one of
            // these three cases.
            case aGetTicketTableListByZona:
                if (incomigData.contains("/tickets/gettickettablelistbyzona"))
                    if (!incomigData.contains("/tickets/gettickettablelistbyzonapuesto"))
                        return true;
                break;
            case aGetTicketTableListByZonaPuesto:
                if (incomigData.contains("/tickets/gettickettablelistbyzonapuesto"))
                    return true;
                break;

            case aGetNextTicket:
                if (incomigData.contains("/tickets/ticketnextticket"))
                    return true;
                break;
            case aGetNextFactura:
                if (incomigData.contains("/tickets/ticketnextfiscal"))
                    return true;
                break;
            case aGetNextAbono:
                if (incomigData.contains("/tickets/ticketnextabono"))
                    return true;
                break;
            case aGetNextCocina:
                if (incomigData.contains("/tickets/ticketnextcocina"))
                    return true;
                break;

            case aTicketDelete:
                if (incomigData.contains("/tickets/ticketdelete"))
                    return true;
                break;
            // Leaves out the and-lock and by-puesto paths; the by-puesto check also covers
            // by-puesto-and-lock. Table-list paths still match here and are kept away only because
            // Parse tests them earlier.
            case aTicketGetTicket:
                if (incomigData.contains("/tickets/getticket"))
                    if (!incomigData.contains("/tickets/getticketandlock"))
                        if (!incomigData.contains("/tickets/getticketbypuesto"))
                            return true;
                break;
            case aTicketGetticketAndLock:
                if (incomigData.contains("/tickets/getticketandlock"))
                    return true;
                break;
            case aTicketLock:
                if (incomigData.contains("/tickets/ticketlock"))
                    return true;
                break;
            case aTicketUnlock:
                if (incomigData.contains("/tickets/ticketunlock"))
                    return true;
                break;

            case aTicketPrintProforma:
                if (incomigData.contains("/tickets/ticketproforma"))
                    return true;
                break;
            case aTicketPrintTicketRegalo:
                if (incomigData.contains("/tickets/ticketregalo"))
                    return true;
                break;
            case aTicketPrintTicket:
                if (incomigData.contains("/tickets/ticketprint"))
                    return true;
                break;

            case aTicketPrintVale:
                if (incomigData.contains("/tickets/ticketvale"))
                    return true;
                break;

            case aTicketAddImpresiones:
                if (incomigData.contains("/tickets/addimpresiones"))
                    return true;
                break;
            case aTicketInfoExtraSave:
                if (incomigData.contains("/tickets/saveinfoextraticket"))
                    return true;
                break;

            // Passes only when "/tickets/saveticket" is followed by neither "andunlock" nor
            // "nokitchen", as in "/tickets/saveticket/1/X".
            case aTicketSaveTicket:
                if (incomigData.contains("/tickets/saveticket"))
                    if (!incomigData.contains("/tickets/saveticketandunlock"))
                        if (!incomigData.contains("/tickets/saveticketandunlockandprint"))
                            if (!incomigData.contains("/tickets/saveticketnokitchen"))
                                if (!incomigData.contains("/tickets/saveticketandunlocknokitchen"))
                                    return true;
                break;
            // Needs no exclusion, since no other save path contains "saveticketnokitchen".
            case aTicketSaveTicketNoKitchen:
                if (incomigData.contains("/tickets/saveticketnokitchen"))
                    return true;
                break;
            case aTicketSaveTicketAndUnlockNoKitchen:
                if (incomigData.contains("/tickets/saveticketandunlocknokitchen"))
                    return true;
                break;
            // Leaves out the two longer forms that start with "saveticketandunlock".
            case aTicketSaveTicketAndUnlock:
                if (incomigData.contains("/tickets/saveticketandunlock"))
                    if (!incomigData.contains("/tickets/saveticketandunlocknokitchen"))
                        if (!incomigData.contains("/tickets/saveticketandunlockandprint"))
                            return true;
                break;
            case aTicketSaveTicketAndUnlockAndPrint:
                if (incomigData.contains("/tickets/saveticketandunlockandprint"))
                    return true;
                break;

            case aPartePrintParte:
                if (incomigData.contains("/partes/printparte"))
                    return true;
                break;
            case aPartePrintRecibo:
                if (incomigData.contains("/partes/printrecibo"))
                    return true;
                break;

            // Matches "/vales/get" anywhere. The setusado path does not contain that text, so it
            // is not caught here.
            case aValeGet:
                if (incomigData.contains("/vales/get"))
                    return true;
                break;
            case aValeSetUsado:
                if (incomigData.contains("/vales/setusado"))
                    return true;
                break;
            case aTicketLanguage:
                if (incomigData.contains("/tickets/ticketlanguage"))
                    return true;
                break;

            case aArticuloGetStock:
                if (incomigData.contains("/articulo/getstock"))
                    return true;
                break;
            case aStatsGlobal:
                if (incomigData.contains("/stats/global"))
                    return true;
                break;
            // The fragment ends in a slash, so the path must go on past it.
            case aTicketGetByPuestoAndLock:
                if (incomigData.contains("/tickets/getticketbypuestoandlock/"))
                    return true;
                break;
            // The slash keeps "/tickets/getticketbypuestoandlock/" out, because in that path the
            // same text is followed by "andlock".
            case aTicketGetByPuesto:
                if (incomigData.contains("/tickets/getticketbypuesto/"))
                    return true;
                break;

            case aJouneyIsOpen:
                if (incomigData.contains("/tickets/cancreatenewsales"))
                    return true;
                break;

            case aGetNextClientCode:
                if (incomigData.contains("/clientes/getnextcode"))
                    return true;
                break;

            case aInsertClient:
                if (incomigData.contains("/clientes/insert"))
                    return true;
                break;

            case aUpdateClient:
                if (incomigData.contains("/clientes/update"))
                    return true;
                break;

            case aIsCliLicenseOk:
                if (incomigData.contains("/cli/isok"))
                    return true;
                break;

            case aGetNextFreeCliLicense:
                if (incomigData.contains("/cli/nextfree"))
                    return true;
                break;

            case aSetCliLicenseInUse:
                if (incomigData.contains("/cli/usecli"))
                    return true;
                break;
            case aIsCliPragmaSuitable:
                if (incomigData.contains("/cli/ispragmasuitable"))
                    return true;
                break;

            case aMovimientoCajaDelete:
                if (incomigData.contains("/caja/delete"))
                    return true;
                break;
            case aMovimientoCajaSet:
                // Matches "/caja/set" anywhere; no other caja fragment contains it.
                if (incomigData.contains("/caja/set"))
                    return true;
                break;
            case aSaldoPendiente:
                if (incomigData.contains("/caja/getsaldo"))
                    return true;
                break;
        }
        ;
        // Reached from every case that breaks without a match.
        return false;
    }

    /**
     * Returns the argument segments for an action. It returns null when the action has no case
     * here or when its slash-ending test fails. The cut is made by the prefix length from index 0,
     * not at the place where the fragment was found, so the path must begin with the fragment; the
     * contains test only decides whether to cut.
     */
    private String[] GetParameters(String incomigData, ActionsEnum action) {

        String strParams;
        switch (action) {
            case aSetTerminalInfo:
                // Cut after 14 characters: "/terminal/set/T01" gives "T01".
                if (incomigData.contains("/terminal/set/")) {
                    strParams = incomigData.substring("/terminal/set/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aUsuariosGetImagen:
                if (incomigData.contains("/usuarios/getimagen/")) {
                    strParams = incomigData.substring("/usuarios/getimagen/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aUsuariosGetPermisos:
                if (incomigData.contains("/usuarios/getpermisos/")) {
                    strParams = incomigData.substring("/usuarios/getpermisos/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            // Unlike in IsAction, this test includes the slash. That turns away
            // "/familias/getimagenhires/…" and lets Parse go on to the hi-res block.
            case aFamiliaImagen:
                if (incomigData.contains("/familias/getimagen/")) {
                    strParams = incomigData.substring("/familias/getimagen/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aFamiliaImagenHRES:
                if (incomigData.contains("/familias/getimagenhires/")) {
                    strParams = incomigData.substring("/familias/getimagenhires/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            // The test has no slash, but the cut length of 20 counts it, so requests must include
            // the slash after the fragment.
            case aArticuloFicha:
                if (incomigData.contains("/articulos/getficha")) {
                    strParams = incomigData.substring("/articulos/getficha/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            // The slash is what separates the plain image from its hires, pad and info variants,
            // which all start with "/articulos/getimagen".
            case aArticuloImagen:
                if (incomigData.contains("/articulos/getimagen/")) {
                    strParams = incomigData.substring("/articulos/getimagen/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aArticuloImagenHRES:
                if (incomigData.contains("/articulos/getimagenhires/")) {
                    strParams = incomigData.substring("/articulos/getimagenhires/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aArticuloImagenPad:
                if (incomigData.contains("/articulos/getimagenpad/")) {
                    strParams = incomigData.substring("/articulos/getimagenpad/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aArticuloImagenInfo:
                if (incomigData.contains("/articulos/getimageninfo/")) {
                    strParams = incomigData.substring("/articulos/getimageninfo/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aArticulosDiferenciaciones:
                if (incomigData.contains("/articulos/getdiferenciaciones/")) {
                    strParams = incomigData.substring("/articulos/getdiferenciaciones/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aArticulosModificadores:
                if (incomigData.contains("/articulos/getmodificadores/")) {
                    strParams = incomigData.substring("/articulos/getmodificadores/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aArticulosPacks:
                if (incomigData.contains("/articulos/getpacks/")) {
                    strParams = incomigData.substring("/articulos/getpacks/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aArticulosPropiedades:
                if (incomigData.contains("/articulos/getpropiedades/")) {
                    strParams = incomigData.substring("/articulos/getpropiedades/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aArticulosSuplementos:
                if (incomigData.contains("/articulos/getsuplementos/")) {
                    strParams = incomigData.substring("/articulos/getsuplementos/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            // Cut after 26 characters: "/tarifas/getarticuloslist/2" gives "2".
            case aTarifasArticulosList:
                if (incomigData.contains("/tarifas/getarticuloslist/")) {
                    strParams = incomigData.substring("/tarifas/getarticuloslist/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aPuestoImage:
                if (incomigData.contains("/puestos/getimagen/")) {
                    strParams = incomigData.substring("/puestos/getimagen/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aDivisaImagen:
                if (incomigData.contains("/divisas/getimagen/")) {
                    strParams = incomigData.substring("/divisas/getimagen/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aMediosPagoImagen:
                if (incomigData.contains("/mediospago/getimagen/")) {
                    strParams = incomigData.substring("/mediospago/getimagen/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            // No exclusion is needed, because Parse comes here only after IsAction picked the
            // plain table list. "/tickets/gettickettablelist/5" is cut after 28 characters to "5".
            case aGetTicketTableList:
                if (incomigData.contains("/tickets/gettickettablelist")) {
                    strParams = incomigData.substring("/tickets/gettickettablelist/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            // Cut after 34 characters: "/tickets/gettickettablelistbyzona/3/1" leaves "3/1".
            case aGetTicketTableListByZona:
                if (incomigData.contains("/tickets/gettickettablelistbyzona")) {
                    strParams = incomigData.substring("/tickets/gettickettablelistbyzona/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aGetTicketTableListByZonaPuesto:
                if (incomigData.contains("/tickets/gettickettablelistbyzonapuesto")) {
                    strParams = incomigData.substring("/tickets/gettickettablelistbyzonapuesto/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aGetNextTicket:
                if (incomigData.contains("/tickets/ticketnextticket")) {
                    strParams = incomigData.substring("/tickets/ticketnextticket/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aGetNextFactura:
                if (incomigData.contains("/tickets/ticketnextfiscal")) {
                    strParams = incomigData.substring("/tickets/ticketnextfiscal/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aGetNextAbono:
                if (incomigData.contains("/tickets/ticketnextabono")) {
                    strParams = incomigData.substring("/tickets/ticketnextabono/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aGetNextCocina:
                if (incomigData.contains("/tickets/ticketnextcocina")) {
                    strParams = incomigData.substring("/tickets/ticketnextcocina/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            // Returns as many segments as were sent; Parse picks the four- or six-argument form
            // from the array length.
            case aTicketDelete:
                if (incomigData.contains("/tickets/ticketdelete")) {
                    strParams = incomigData.substring("/tickets/ticketdelete/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            // This test would also hold for the longer get-ticket paths, but Parse asks here only
            // for paths that IsAction gave to aTicketGetTicket, so the 19-character cut fits them.
            case aTicketGetTicket:
                if (incomigData.contains("/tickets/getticket")) {
                    strParams = incomigData.substring("/tickets/getticket/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            // Cut after 26 characters. Five or six segments are expected, and Parse supplies the
            // sixth when it is absent.
            case aTicketGetticketAndLock:
                if (incomigData.contains("/tickets/getticketandlock")) {
                    strParams = incomigData.substring("/tickets/getticketandlock/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aTicketLock:
                if (incomigData.contains("/tickets/ticketlock")) {
                    strParams = incomigData.substring("/tickets/ticketlock/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aTicketUnlock:
                if (incomigData.contains("/tickets/ticketunlock")) {
                    strParams = incomigData.substring("/tickets/ticketunlock/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aTicketPrintProforma:
                if (incomigData.contains("/tickets/ticketproforma")) {
                    strParams = incomigData.substring("/tickets/ticketproforma/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aTicketPrintTicketRegalo:
                if (incomigData.contains("/tickets/ticketregalo")) {
                    strParams = incomigData.substring("/tickets/ticketregalo/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aTicketPrintTicket:
                if (incomigData.contains("/tickets/ticketprint")) {
                    strParams = incomigData.substring("/tickets/ticketprint/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aTicketPrintVale:
                if (incomigData.contains("/tickets/ticketvale")) {
                    strParams = incomigData.substring("/tickets/ticketvale/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aTicketAddImpresiones:
                if (incomigData.contains("/tickets/addimpresiones")) {
                    strParams = incomigData.substring("/tickets/addimpresiones/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aTicketInfoExtraSave:
                if (incomigData.contains("/tickets/saveinfoextraticket")) {
                    strParams = incomigData.substring("/tickets/saveinfoextraticket/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            // Each save variant's cut length comes from its own full fragment: 20 characters for
            // "/tickets/saveticket/" and 29 for "/tickets/saveticketandunlock/".
            case aTicketSaveTicket:
                if (incomigData.contains("/tickets/saveticket")) {
                    strParams = incomigData.substring("/tickets/saveticket/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aTicketSaveTicketNoKitchen:
                if (incomigData.contains("/tickets/saveticketnokitchen")) {
                    strParams = incomigData.substring("/tickets/saveticketnokitchen/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aTicketSaveTicketAndUnlockNoKitchen:
                if (incomigData.contains("/tickets/saveticketandunlocknokitchen")) {
                    strParams = incomigData.substring("/tickets/saveticketandunlocknokitchen/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aTicketSaveTicketAndUnlock:
                if (incomigData.contains("/tickets/saveticketandunlock")) {
                    strParams = incomigData.substring("/tickets/saveticketandunlock/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            // Cut after 37 characters, and Parse then reads three segments.
            case aTicketSaveTicketAndUnlockAndPrint:
                if (incomigData.contains("/tickets/saveticketandunlockandprint")) {
                    strParams = incomigData.substring("/tickets/saveticketandunlockandprint/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aPartePrintParte:
                if (incomigData.contains("/partes/printparte")) {
                    strParams = incomigData.substring("/partes/printparte/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aPartePrintRecibo:
                if (incomigData.contains("/partes/printrecibo")) {
                    strParams = incomigData.substring("/partes/printrecibo/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            // Cut after 11 characters: "/vales/get/1/2/3/4" gives four segments.
            case aValeGet:
                if (incomigData.contains("/vales/get")) {
                    strParams = incomigData.substring("/vales/get/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aValeSetUsado:
                if (incomigData.contains("/vales/setusado")) {
                    strParams = incomigData.substring("/vales/setusado/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            case aTicketLanguage:
                if (incomigData.contains("/tickets/ticketlanguage")) {
                    strParams = incomigData.substring("/tickets/ticketlanguage/".length());
                    return GenericGetParameters(strParams);
                }
                break;


            case aArticuloGetStock:
                if (incomigData.contains("/articulo/getstock")) {
                    strParams = incomigData.substring("/articulo/getstock/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            // Cut after 34 characters, leaving the six segments that Parse reads.
            case aTicketGetByPuestoAndLock:
                if (incomigData.contains("/tickets/getticketbypuestoandlock")) {
                    strParams = incomigData.substring("/tickets/getticketbypuestoandlock/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            // Without the slash, this test also holds for and-lock paths. Parse comes here only
            // after IsAction's check, which ends in a slash, has ruled those out.
            case aTicketGetByPuesto:
                if (incomigData.contains("/tickets/getticketbypuesto")) {
                    strParams = incomigData.substring("/tickets/getticketbypuesto/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aJouneyIsOpen:
                if (incomigData.contains("/tickets/cancreatenewsales")) {
                    strParams = incomigData.substring("/tickets/cancreatenewsales/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aGetNextClientCode:
                if (incomigData.contains("/clientes/getnextcode")) {
                    strParams = incomigData.substring("/clientes/getnextcode/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            // Cut after 17 characters, so everything after "/clientes/insert/" is split into
            // segments.
            case aInsertClient:
                if (incomigData.contains("/clientes/insert")) {
                    strParams = incomigData.substring("/clientes/insert/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aUpdateClient:
                if (incomigData.contains("/clientes/update")) {
                    strParams = incomigData.substring("/clientes/update/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aIsCliLicenseOk:
                if (incomigData.contains("/cli/isok")) {
                    strParams = incomigData.substring("/cli/isok/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aGetNextFreeCliLicense:
                if (incomigData.contains("/cli/nextfree")) {
                    strParams = incomigData.substring("/cli/nextfree/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aSetCliLicenseInUse:
                if (incomigData.contains("/cli/usecli")) {
                    strParams = incomigData.substring("/cli/usecli/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aIsCliPragmaSuitable:
                if (incomigData.contains("/cli/ispragmasuitable")) {
                    strParams = incomigData.substring("/cli/ispragmasuitable/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            case aMovimientoCajaDelete:
                if (incomigData.contains("/caja/delete")) {
                    strParams = incomigData.substring("/caja/delete/".length());
                    return GenericGetParameters(strParams);
                }
                break;

            // Cut after 10 characters: "/caja/set/1/2/3/4/5" gives the five segments for
            // MovimientoCajaSet.
            case aMovimientoCajaSet:
                if (incomigData.contains("/caja/set")) {
                    strParams = incomigData.substring("/caja/set/".length());
                    return GenericGetParameters(strParams);
                }
                break;
            // Cut after 15 characters, leaving the two segments for GetSaldo.
            case aSaldoPendiente:
                if (incomigData.contains("/caja/getsaldo")) {
                    strParams = incomigData.substring("/caja/getsaldo/".length());
                    return GenericGetParameters(strParams);
                }
                break;
        }

        // Reached for actions with no case here, or when a slash-ending test failed; Parse then
        // skips the route.
        return null;
    }

    // Splits on '/'; a '/' inside a parameter travels encoded as "__".
    private String[] GenericGetParameters(String params) {
        String[] result;

        // Any exception while splitting or decoding is caught and returned as null, which Parse
        // treats as a route that did not apply.
        try {
            // The -1 limit keeps empty segments, trailing ones included: "3//" gives {"3","",""}
            // and "" gives {""}. The array always has at least one element, and positions do not
            // shift when a value is blank.
            result = params.split("/", -1);
            // Each segment is decoded only after the split, so an encoded "__" never acts as a
            // separator. String.replace works left to right without overlap: "A__B" becomes "A/B",
            // and "a___b" becomes "a/_b".
            if (result != null)
                for (int i = 0; i < result.length; i++)
                    result[i] = result[i].replace("__", "/");
        } catch (Exception ex) {
            result = null;
        }

        return result;
    }
}
