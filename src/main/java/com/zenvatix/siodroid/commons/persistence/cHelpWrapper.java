package com.zenvatix.siodroid.commons.persistence;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

import java.util.ArrayList;

public class cHelpWrapper {

    private static boolean mIsInternetAvailable = true;
    /**
     * Lookup table built by initialize and scanned linearly by getHelpSection; it is replaced by a
     * fresh list on every initialize call.
     */
    private static ArrayList<cHelpWrapper.HelpSection> mHelpSections;

    /**
     * Marker inserted by the three-argument HelpSection constructor between the server prefix and
     * the page path, and later replaced by getExpandedIndex with a language folder such as "es" or
     * "royal.es".
     */
    static String cLanguageSubstr = "%language%";
    /**
     * Prefix of every online reference; changing it only affects entries built after the change,
     * since the constructor concatenates it at construction time.
     */
    static String cBookServer = "https://helpbook.example/content/";

    private static boolean isInternetOn_OLD() {

        boolean res = false;

        if (psCommon.context != null) {
            ConnectivityManager conMgr = (ConnectivityManager) psCommon.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conMgr != null){

                if ( conMgr.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED ||
                     conMgr.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING ||
                     conMgr.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING ||
                     conMgr.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED )
                {
                    res = true;
                }
                else if ( conMgr.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED ||
                          conMgr.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED )
                {
                    res = false;
                }
            }
        }

        return res;
    }

    /**
     * Returns true only when psCommon.context is set, the connectivity service is obtained and the
     * active network reports connected. A missing context, missing service or no active network
     * all give false, which makes getHelpSection serve offline keys.
     */
    private static boolean isInternetOn() {

        boolean res = false;

        if (psCommon.context != null) {
            ConnectivityManager conMgr = (ConnectivityManager) psCommon.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conMgr != null){
                // Only the active network is examined, so a connected but inactive interface does
                // not count.
                NetworkInfo net = conMgr.getActiveNetworkInfo();
                if (net!=null && net.isConnected()) {
                    res = true;
                }
                else {
                    res = false;
                }
            }
        }

        return res;
    }

    /**
     * Asks isInternetOn on every call rather than caching, so each help lookup reflects the
     * connectivity at that moment.
     */
    private static boolean getIsInternetAvailable(){

        return cHelpWrapper.isInternetOn();
    }

    /**
     * Rebuilds the whole table. The launcher check is read here, so a later change to
     * psCommon.currentPragma has no effect until initialize runs again.
     */
    public static void initialize(){

        mHelpSections = new ArrayList<>();

        mHelpSections.add(new HelpSection(HelpIndex.Wizard, "HELPGENERAL", "/Wizard.html"));
        // Selects which main-menu page the online reference points to; the offline key is empty in
        // both branches.
        if (psCommon.currentPragma.ISLAUNCHER==false){
            mHelpSections.add(new HelpSection(HelpIndex.MainMenu, "", "/Main.html"));
        }
        else{
            mHelpSections.add(new HelpSection(HelpIndex.MainMenu, "", "/MainCashR.html"));
        }
        // The online path "/" yields cBookServer plus the placeholder plus "/", which points at
        // the folder itself rather than a page.
        mHelpSections.add(new HelpSection(HelpIndex.Splash, "", "/"));
        mHelpSections.add(new HelpSection(HelpIndex.Login, "", "/Identification.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Languages, "", "/Languages.html"));

        mHelpSections.add(new HelpSection(HelpIndex.MantenimientoArticulos, "HELPARTICULOS", "/Items.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Licensing, "HELPREGISTRODROID", "/Licensing.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Demo, "HELPDEMO", "/Demo.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Regions, "HELPREGIONES", "/Regions.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Models, "HELPMODELOS", "/Models.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Devices, "HELPDEVICESFAST", "/Peripherals.html"));

        mHelpSections.add(new HelpSection(HelpIndex.CompanyData, "HELPINFOEMPRESA", "/CompanyData.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Currencies, "HELPDIVISAS", "/Currencies.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Taxes, "HELPIMPUESTOS", "/Taxes.html"));
        mHelpSections.add(new HelpSection(HelpIndex.TenderMedia, "HELPMEDIOSPAGO", "/TenderMedia.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Users, "HELPUSUARIOS", "/Users.html"));
        mHelpSections.add(new HelpSection(HelpIndex.UsersFast, "HELPUSUARIOSFAST", "/UsersW.html"));
        mHelpSections.add(new HelpSection(HelpIndex.AdminPassword, "HELPCAMBIARPASSWORDUSUARIOADMIN", "/AdminPassword.html"));

        // The two-argument constructor leaves the online reference null, so this entry always
        // resolves to its offline key, whether or not a network is available.
        mHelpSections.add(new HelpSection(HelpIndex.MatrixYN, "HELPDIFERENCIACIONESSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Matrix, "HELPDIFERENCIACIONES", "/Matrix.html"));

        mHelpSections.add(new HelpSection(HelpIndex.GroupsYN, "HELPCLASIFICACIONESSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Groups, "HELPCLASIFICACIONES", "/Groups.html"));

        mHelpSections.add(new HelpSection(HelpIndex.ModifiersYN, "HELPMODIFICADORESSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Modifiers, "HELPMODIFICADORES", "/Modifiers.html"));

        mHelpSections.add(new HelpSection(HelpIndex.PacksYN, "HELPPACKSSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Packs, "HELPPACKS", "/Packs.html"));

        mHelpSections.add(new HelpSection(HelpIndex.PreparationYN, "HELPGRUPOSPRODUCCIONSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Preparation, "HELPGRUPOSPRODUCCION", "/Preparation.html"));

        mHelpSections.add(new HelpSection(HelpIndex.Prices, "HELPTARIFAS", "/PriceLevels.html"));
        mHelpSections.add(new HelpSection(HelpIndex.PricesFast, "HELPUSUARIOSFAST", "/PriceLevelsW.html"));
        mHelpSections.add(new HelpSection(HelpIndex.PricesAdv, "HELPTARIFASWIDE", "/AdvPriceLevels.html"));

        mHelpSections.add(new HelpSection(HelpIndex.AreasYN, "HELPZONASSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Areas, "HELPPUESTOS", "/ConsumerAreas.html"));

        mHelpSections.add(new HelpSection(HelpIndex.Discounts, "HELPDESCUENTOS", "/Discounts.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Customers, "HELPCLIENTES", "/Customers.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Suppliers, "HELPPROVEEDORES", "/Suppliers.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Parameters, "HELPPARAMETROS", "/Parameters.html"));

        mHelpSections.add(new HelpSection(HelpIndex.Tips, "HELPPROPINAS", "/Tips.html"));
        mHelpSections.add(new HelpSection(HelpIndex.DataImport, "HELPIMPORTAR", "/Import.html"));
        mHelpSections.add(new HelpSection(HelpIndex.DataExport, "HELPEXPORTAR", "/Export.html"));
        mHelpSections.add(new HelpSection(HelpIndex.DeleteSales, "HELPELIMINARHISTORICOS", "/DeleteSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.DeleteAll, "HELPELIMINARTODO", "/DeleteDatabases.html"));
        // An empty offline key means that without a network getHelpSection returns "", the same
        // result as an index with no entry.
        mHelpSections.add(new HelpSection(HelpIndex.Backup, "", "/Backup.html"));

        mHelpSections.add(new HelpSection(HelpIndex.DailyCash, "HELPDAILYCASHREPORTS", "/Daily.html"));
        mHelpSections.add(new HelpSection(HelpIndex.DailyCashMovement, "HELPDAILYCASHMOVEMENTS", "/EditCash.html"));

        mHelpSections.add(new HelpSection(HelpIndex.ReportArticulos, "HELPARTICULOS", "/ItemsList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportClientes, "HELPLISTACLIENTES", "/CustomersList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportComparativaTarifas, "HELPCOMPARATIVATARIFAS", "/PriceComparison.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportDeudasClientes, "HELPDEUDASCLIENTES", "/PendingStore.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportEvolucionAnual, "HELPCOMPARATIVAMENSUALVENTAS", "/YearlyComparison.html"));
        // Several indexes share one offline key or one online page; the lookup is by index only,
        // so shared values are not an issue.
        mHelpSections.add(new HelpSection(HelpIndex.ReportEvolucionMensual, "HELPCOMPARATIVAMENSUALVENTAS", "/MonthlyComparison.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportFamilias, "HELPLISTAFAMILIAS", "/DepartmentsList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportImpuestosDesglosados, "HELPDAILYTAX", "/TaxesDay.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportLineasDescartadas, "HELPLISTALINEASDESCARTADAS", "/CancelledLines.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportProveedores, "HELPLISTAPROVEEDORES", "/CustomersList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportRolloFiscal, "HELPROLLOFISCAL", "/ElectronicJournal.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportTarifas, "HELPLISTATARIFAS", "/PriceList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportTicketMedio, "HELPTICKETMEDIO", "/AverageReceipt.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportTickets, "HELPLISTATICKETS", "/ReceiptsList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportTicketsCliente, "HELPTICKETSPORCLIENTE", "/CustomerSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportTicketsDescartados, "HELPLISTATICKETSDESCARTADOS", "/CancelledReceipts.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVales, "HELPLISTAVALES" , "/PendingStore.html"));

        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasArticulo, "HELPVENTASPORARTICULO" , "/ItemSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasBeneficios, "HELPBENEFICIOPERIODO" , "/ProfitReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasClasificaciones, "HELPVENTASPORCLASIFICACION", "/GroupSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasClientes, "HELPVENTASPORCLIENTE", "/CustomerSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasFamilias, "HELPVENTASPORFAMILIA", "/DepartmentSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasFiscales, "HELPVENTASFISCALES", "/FiscalSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasImpuestos, "HELPVENTASIMPUESTO", "/TaxSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasInvitaciones, "HELPLISTADOINVITACIONES", "/CompsReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasMediosPago, "HELPVENTASMEDIOSPAGO", "/TenderSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasMensuales, "HELPVENTASMENSUALES", "/MonthlySales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasTips, "HELPLISTADOPROPINAS", "/TipsReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasTramos, "HELPVENTASTRAMOS", "/HourlySales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasUsuarios, "HELPVENTASUSUARIO", "/UserSales.html"));

        mHelpSections.add(new HelpSection(HelpIndex.ReportX, "HELPINFORMEZ", "/XReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportZ, "HELPINFORMEZ", "/ZReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportZClosed, "HELPINFORMEZ", "/ZReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Reports, "HELPREPORTS", "/Reporting.html"));

        // Configuration, Documents, Plano, SearchScreen and Terminales have empty offline keys
        // too, so they only give a usable reference when online.
        mHelpSections.add(new HelpSection(HelpIndex.Configuration, "", "/Setup.html"));
        mHelpSections.add(new HelpSection(HelpIndex.TipoInstalacion, "HELPTIPOINSTALACION","/Network.html"));

        mHelpSections.add(new HelpSection(HelpIndex.Documents, "", "/Documents.html"));
        mHelpSections.add(new HelpSection(HelpIndex.PropuestaPedido, "HELPLISTADOCUMENTOS", "/PurchaseProposal.html"));
        mHelpSections.add(new HelpSection(HelpIndex.PedidoCompra, "HELPLISTADOCUMENTOS","/PurchaseOrders.html"));
        mHelpSections.add(new HelpSection(HelpIndex.AlbaranCompra, "HELPLISTADOCUMENTOS","/PurchaseDelivery.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Inventario, "HELPLISTADOCUMENTOS","/Inventory.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ListadoInventario, "HELPLISTADOSTOCKACTUAL", "/InventoryList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ListadoMovientosStock, "HELPLISTADOMOVIMIENTOSSTOCK", "/StockMovements.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ListadoStocksMinimos, "HELPLISTADOSTOCKBAJOMINIMOS", "/LowStock.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Sales, "HELPVENTA", "/Sales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Tender, "HELPCOBRO", "/TenderScreen.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Plano, "", "/TableSalesScreen.html"));
        mHelpSections.add(new HelpSection(HelpIndex.SearchScreen, "", "/SearchScreen.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Terminales, "", "/Terminals.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportEntradasSalidasEmpleados, "", "/UsersWorkInOut.html"));
    }

    /**
     * Maps psCommon.CURRENT_LANGUAGE to a help folder code. Values 0 to 3 and 19 give "es"; 4 to
     * 18 and any value not listed fall through to the initial "en".
     */
    private static String getLanguageId(){

        String res = "en";

        // Example: CURRENT_LANGUAGE 19 matches its case and returns "es", while 20 matches no case
        // and keeps "en".
        switch (psCommon.CURRENT_LANGUAGE){

            case 0:   res = "es"; break;
            case 1:   res = "es"; break;
            case 2:   res = "es"; break;
            case 3:   res = "es"; break;
            case 19:  res = "es"; break;

            case 4:   res = "en"; break;
            case 5:   res = "en"; break;
            case 6:   res = "en"; break;
            case 7:   res = "en"; break;
            case 8:   res = "en"; break;
            case 9:   res = "en"; break;
            case 10:  res = "en"; break;
            case 11:  res = "en"; break;
            case 12:  res = "en"; break;
            case 13:  res = "en"; break;
            case 14:  res = "en"; break;
            case 15:  res = "en"; break;
            case 16:  res = "en"; break;
            case 17:  res = "en"; break;
            case 18:  res = "en"; break;
        }

        return res;
    }

    private static String getExpandedIndex(String mInput){

        String res = mInput;

        if (pBasics.isNotNullAndEmpty(mInput)) {

            switch (psCommon.currentPragma.PRAGMAKIND) {

                // Every hello kind gets the fixed folder "hello.en"; getLanguageId is not
                // consulted, so the UI language does not change these references.
                case hello_beta:
                case hello_cashr_beta:
                case hello_cashr_market:
                case hello_cli_beta:
                case hello_cli_market:
                case hello_market:
                    res = mInput.replace(cLanguageSubstr, "hello." + "en");
                    break;

                // Royal kinds combine the "royal." prefix with the language folder, giving
                // "royal.es" or "royal.en".
                case royal_beta:
                case royal_cli_beta:
                case royal_cli_market:
                case royal_market:
                    res = mInput.replace(cLanguageSubstr, "royal." + getLanguageId());
                    break;

                // Any other kind uses the bare language folder, for example cBookServer +
                // "en/Taxes.html".
                default:
                    res = mInput.replace(cLanguageSubstr, getLanguageId());
                    break;
            }
        }

        return res;
    }

    /**
     * Resolves a screen identifier to the reference to show. It finds the entry, then returns the
     * offline key when there is no network. Otherwise it returns the expanded online reference,
     * falling back to the offline key when the entry has no online path. It returns "" when the
     * index has no entry.
     */
    public static String getHelpSection(HelpIndex mHelpIndex){

        String res = "";
        HelpSection l_HelpSection = null;

        // Linear scan comparing enum identity; the first matching entry wins, so a second entry
        // added for the same index would never be reached.
        for (HelpSection section:mHelpSections){
            if ( section.mHelpIndex == mHelpIndex){
                l_HelpSection = section;
                break;
            }
        }
        if (l_HelpSection!=null){

            // Connectivity is checked only after a matching entry is found, so unknown indexes
            // never query the network state.
            if (cHelpWrapper.getIsInternetAvailable()==false) {
                res = l_HelpSection.mHelpRefOffline;
            }
            else{
                // Entries built with the two-argument constructor have a null online reference and
                // land in the else branch below.
                if ( pBasics.isNotNullAndEmpty(l_HelpSection.mHelpRefOnline)){
                    //Expandimos el acceso con el idioma
                    res = cHelpWrapper.getExpandedIndex(l_HelpSection.mHelpRefOnline);
                }
                else{
                    res = l_HelpSection.mHelpRefOffline;
                }
            }
        }


        // Stays "" for an index with no table entry or an entry whose chosen reference is empty,
        // so callers cannot tell these cases apart from the result.
        return res;
    }

    /**
     * Identifiers of the screens that can request help; getHelpSection matches them by identity
     * against HelpSection entries. The declaration order here is independent of the table order in
     * initialize, and a value added here without a matching initialize entry resolves to "".
     */
    public enum HelpIndex {

        Wizard,
        MainMenu,
        Splash,
        Login,
        MantenimientoArticulos,
        Languages,
        Licensing,
        Demo,
        Regions,
        Models,
        Devices,
        CompanyData,
        Currencies,
        Taxes,
        TenderMedia,
        Users,
        UsersFast,
        AdminPassword,
        MatrixYN,
        Matrix,
        GroupsYN,
        Groups,
        ModifiersYN,
        Modifiers,
        PacksYN,
        Packs,
        PreparationYN,
        Preparation,
        Prices,
        PricesFast,
        PricesAdv,
        AreasYN,
        Areas,
        Discounts,
        Customers,
        Suppliers,
        Parameters,
        Tips,
        DataImport,
        DataExport,
        DeleteSales,
        DeleteAll,
        Backup,
        DailyCash,
        DailyCashMovement,
        ReportArticulos,
        ReportClientes,
        ReportComparativaTarifas,
        ReportDeudasClientes,
        ReportEvolucionAnual,
        ReportEvolucionMensual,
        ReportFamilias,
        ReportImpuestosDesglosados,
        ReportLineasDescartadas,
        ReportProveedores,
        ReportRolloFiscal,
        ReportTarifas,
        ReportTicketMedio,
        ReportTickets,
        ReportTicketsCliente,
        ReportTicketsDescartados,
        ReportVales,
        ReportVentasArticulo,
        ReportVentasBeneficios,
        ReportVentasClasificaciones,
        ReportVentasClientes,
        ReportVentasFamilias,
        ReportVentasFiscales,
        ReportVentasImpuestos,
        ReportVentasInvitaciones,
        ReportVentasMediosPago,
        ReportVentasMensuales,
        ReportVentasTips,
        ReportVentasTramos,
        ReportVentasUsuarios,
        ReportX,
        ReportZ,
        ReportZClosed,
        Reports,
        Configuration,
        TipoInstalacion,
        Documents,
        PropuestaPedido,
        PedidoCompra,
        AlbaranCompra,
        Inventario,
        ListadoInventario,
        ListadoStocksMinimos,
        ListadoMovientosStock,
        Sales,
        Tender,
        Plano,
        SearchScreen,
        Terminales,
        ReportEntradasSalidasEmpleados
    }

    /**
     * One table row holding the index, the offline key and the fully prefixed online reference;
     * its fields are public and can be changed after construction.
     */
    public static class HelpSection {

        /**
         * Lookup key compared with == by getHelpSection.
         */
        public HelpIndex mHelpIndex;
        /**
         * Returned when no network is available, and also when online but the entry has no online
         * reference.
         */
        public String mHelpRefOffline;
        /**
         * Either null or a string that starts with cBookServer followed by the language
         * placeholder; getExpandedIndex fills the placeholder on each lookup.
         */
        public String mHelpRefOnline;

        /**
         * Builds an entry without an online reference, so getHelpSection always returns the
         * offline key for it.
         */
        public HelpSection(HelpIndex mHelpIndex, String mHelpRefOffline) {

            this.mHelpIndex = mHelpIndex;
            this.mHelpRefOffline = mHelpRefOffline;
            this.mHelpRefOnline = null;
        }

        /**
         * Builds an entry whose online path is stored with the server and placeholder already
         * prepended, so mHelpRefOnline should be passed as a page path starting with "/".
         */
        public HelpSection(HelpIndex mHelpIndex, String mHelpRefOffline, String mHelpRefOnline) {

            this.mHelpIndex = mHelpIndex;
            this.mHelpRefOffline = mHelpRefOffline;
            // Example: the online path "/Taxes.html" is stored as cBookServer +
            // "%language%/Taxes.html". A null argument would be concatenated as the text "null"
            // rather than leaving the field null.
            this.mHelpRefOnline = cBookServer + cLanguageSubstr + mHelpRefOnline;
        }
    }

}
