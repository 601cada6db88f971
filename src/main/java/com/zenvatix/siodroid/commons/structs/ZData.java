/*
 * Holds the figures of one report as a plain mutable container: header and company strings, flag
 * strings, Float totals and counters, and lists of small nested record types. Most lists come as a
 * pair, one normal and one with a Training suffix, and every method touches only one list, so the
 * two sets never mix. The methods fall into four kinds: counters that return 0 for a null list,
 * Add methods that create the list if needed and append, Ent methods that build an entry from a
 * String and append it, and find-or-create methods that search a list by a key field and append a
 * fresh entry when nothing matches. Callers write the public fields directly; the class computes
 * no totals itself.
 */
package com.zenvatix.siodroid.commons.structs;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Nothing here is synchronized and every list is a plain ArrayList, so one instance should be
 * filled from a single thread or guarded by the caller.
 */
public class ZData {
    public String BetType = null;

    public String NombreFiscal = null;
    public String NombreEmpresa = null;
    public String Direccion = null;
    public String Poblacion = null;
    public String Provincia = null;
    public String CPostal = null;
    public String Telefono = null;
    public String Fax = null;
    public String Email = null;
    public String NIF = null;
    public String NumParte = null;
    /**
     * These four fields have no initializer, but as instance fields they still start as null, the
     * same as the fields set to null explicitly.
     */
    public String CODIGO_Z;
    public String ISTRAINING;
    public String INCLUDETRAINING;
    public String ISNOTTRAINING;
    /**
     * Raw image bytes, null until a caller assigns them; no method here reads or checks them.
     */
    public byte[] Logotipo = null;
    public String Fecha = null;
    public String FechaInforme = null;

    public String imprimir_lineas_articulos = null;
    public String imprimir_tramos = null;
    public String imprimir_ticketsdescartados = null;
    public String imprimir_lineasdescartadas = null;

    /**
     * The totals are boxed Float values that start at 0.0f rather than null, so adding to them
     * works at once; assigning null to one would make such arithmetic throw when it unboxes.
     */
    public Float total = 0.0f;
    public Float totalTraining = 0.0f;

    /**
     * Every list except Terminales starts as an empty ArrayList, so its counter returns 0 before
     * anything is added; the null checks in the Add methods only matter if a caller sets a list
     * field to null or the object is filled some other way.
     */
    public ArrayList<ZEntData> Medios = new ArrayList<ZEntData>();
    public ArrayList<ZEntData> MediosTraining = new ArrayList<ZEntData>();
    public ArrayList<ZTramData> Tramos = new ArrayList<ZTramData>();
    public ArrayList<ZTramData> TramosTraining = new ArrayList<ZTramData>();
    public ArrayList<ZArtData> Articulos = new ArrayList<ZArtData>();
    public ArrayList<ZArtData> ArticulosTraining = new ArrayList<ZArtData>();
    public ArrayList<ZImpData> Imps = new ArrayList<ZImpData>();
    public ArrayList<ZImpData> ImpsTraining = new ArrayList<ZImpData>();
    /**
     * Imps_NS and Imps_NR have no Training twins, unlike Imps.
     */
    public ArrayList<ZImpData> Imps_NS = new ArrayList<ZImpData>();
    public ArrayList<ZImpData> Imps_NR = new ArrayList<ZImpData>();
    public ArrayList<ZVenData> Vendedores = new ArrayList<ZVenData>();
    public ArrayList<ZVenData> VendedoresTraining = new ArrayList<ZVenData>();
    public ArrayList<ZFamData> Familias = new ArrayList<ZFamData>();
    public ArrayList<ZFamData> FamiliasTraining = new ArrayList<ZFamData>();
    /**
     * Cabs also has a single list with no Training twin; the header lines are shared by both sets.
     */
    public ArrayList<ZCabData> Cabs = new ArrayList<ZCabData>();
    public ArrayList<ZRangosData> Rangos = new ArrayList<ZRangosData>();
    public ArrayList<ZRangosData> RangosTraining = new ArrayList<ZRangosData>();
    public ArrayList<ZTicketDescartadoData> TDescartados = new ArrayList<ZTicketDescartadoData>();
    public ArrayList<ZLineaDescartadaData> LDescartadas = new ArrayList<ZLineaDescartadaData>();
    public ArrayList<ZTicketDescartadoData> TDescartadosTraining = new ArrayList<ZTicketDescartadoData>();
    public ArrayList<ZLineaDescartadaData> LDescartadasTraining = new ArrayList<ZLineaDescartadaData>();
    public ArrayList<ZPagosData> Pagos = new ArrayList<ZPagosData>();
    public ArrayList<ZIngresosData> Ingresos = new ArrayList<ZIngresosData>();
    public ArrayList<ZPagosData> PagosTraining = new ArrayList<ZPagosData>();
    public ArrayList<ZIngresosData> IngresosTraining = new ArrayList<ZIngresosData>();
    /**
     * ZData.ZDtoData and ZDtoData name the same nested type; the qualified form in the initializer
     * changes nothing.
     */
    public ArrayList<ZDtoData> Descuentos = new ArrayList<ZData.ZDtoData>();
    public ArrayList<ZDtoData> DescuentosTraining = new ArrayList<ZData.ZDtoData>();
    /**
     * Unlike the other lists, Terminales starts as null and is only created by the first
     * AddTerminal call, so code that reads the field directly must handle null; getTerminalesCount
     * already returns 0 in that case.
     */
    public ArrayList<ZTerminalesData> Terminales=null;

    /**
     * The flag fields come in positive and negative pairs, and each one is stored separately; no
     * code here sets either member of a pair or keeps the two consistent, so callers must fill
     * both.
     */
    public String ISIVAINCLUIDO = null;
    public String ISNOTIVAINCLUIDO = null;
    public String ISCABECERALIBRE = null;
    public String ISNOTCABECERALIBRE = null;
    public String MUSTPRINTLOGOTIPOCABECERA = null;
    public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
    public String MUSTPRINTLOGOTIPOPIE = null;
    public String MUSTNOTPRINTLOGOTIPOPIE = null;
    public String ISTIPENABLED = null;

    public String cargar_logotipo = null;

    /**
     * Accumulators that start at 0.0f; each normal total has a Training counterpart that callers
     * update separately.
     */
    public Float valesemitidos = 0.0f;
    public Float valesrecibidos = 0.0f;
    public Float totalingresos = 0.0f;
    public Float totalpagos = 0.0f;
    public Float valesemitidostraining = 0.0f;
    public Float valesrecibidostraining = 0.0f;
    public Float totalingresostraining = 0.0f;
    public Float totalpagostraining = 0.0f;
    public Float totalAperturasCajon = 0.0f;
    public Float totalAperturasCajonTraining = 0.0f;
    public Float totalCashInDrawer = 0.0f;
    public Float totalCashInDrawerTraining = 0.0f;

    /**
     * The _COUNT fields hold counts as Float. A Float holds every whole number exactly only up to
     * 16,777,216, and reading one back as an int needs an explicit cast, e.g. 3.0f becomes 3.
     */
    public Float NS_TOTAL = 0.0f;
    public Float NS_COUNT = 0.0f;
    public Float NR_TOTAL = 0.0f;
    public Float NR_COUNT = 0.0f;
    public Float PS_TOTAL = 0.0f;
    public Float PS_COUNT = 0.0f;
    public Float PR_TOTAL = 0.0f;
    public Float PR_COUNT = 0.0f;
    public Float TS_TOTAL = 0.0f;
    public Float TS_COUNT = 0.0f;
    public Float TR_TOTAL = 0.0f;
    public Float TR_COUNT = 0.0f;
    public Float NS_DISCOUNT_COUNT = 0.0f;
    public Float NS_DISCOUNT_TOTAL = 0.0f;
    public Float NR_DISCOUNT_COUNT = 0.0f;
    public Float NR_DISCOUNT_TOTAL = 0.0f;
    public Float LINEAS_ANULADAS_COUNT = 0.0f;
    public Float LINEAS_ANULADAS_TOTAL = 0.0f;
    public Float TICKETS_ANULADOS_COUNT = 0.0f;
    public Float TICKETS_ANULADOS_TOTAL = 0.0f;

    /**
     * Discount totals kept as a number and an amount, each with a Training counterpart; the
     * Descuentos lists carry the per-code breakdown.
     */
    public Float TOTAL_NUMERO_DESCUENTOS = 0.0f;
    public Float TOTAL_NUMERO_DESCUENTOS_TRAINING = 0.0f;
    public Float TOTAL_IMPORTE_DESCUENTOS = 0.0f;
    public Float TOTAL_IMPORTE_DESCUENTOS_TRAINING = 0.0f;

    public String ExtraParam0 = null;
    public String ExtraParam1 = null;

    public String ZVERSION = null;

    /**
     * Returns 0 for a null list, so callers can loop up to this count without a null check of
     * their own.
     */
    public int getDescuentosCount() {
        return (Descuentos == null) ? 0 : Descuentos.size();
    }

    /**
     * Appends without checking for an entry with the same code, so calling it twice with different
     * objects that share a code yields two entries. Returning the argument lets a caller add an
     * entry and fill its fields in one expression.
     */
    public ZDtoData AddDescuentos(ZDtoData ent) {
        if (Descuentos == null) Descuentos = new ArrayList<ZData.ZDtoData>();

        Descuentos.add(ent);

        return ent;
    }

    /**
     * Builds an entry from the description and appends it through AddDescuentos, so the list is
     * created first if it is null. Nothing is returned; the new entry can only be reached
     * afterwards as the last element of Descuentos.
     */
    public void DescuentosEnt(String sTicketDescription) {
        ZDtoData ent = new ZDtoData(sTicketDescription);

        AddDescuentos(ent);
    }

    /**
     * Find-or-create keyed on codigo_descuento: scans in list order and returns the first entry
     * whose code pBasics.isEquals reports equal to descuento. With no match it appends and returns
     * a new entry whose code is still null. The caller must then set codigo_descuento, e.g. to
     * "D1", so that a later call with "D1" returns that same entry instead of appending a second
     * one.
     */
    public ZDtoData AddDescuentosPorDescuento(String descuento) {
        if (Descuentos == null) Descuentos = new ArrayList<ZData.ZDtoData>();

        for (ZData.ZDtoData d : Descuentos) {
            if (pBasics.isEquals(d.codigo_descuento, descuento)) {
                return d;
            }
        }

        // ZDtoData is a non-static inner class, so this creation is bound to this ZData instance
        // as its enclosing object.
        ZData.ZDtoData d = new ZData.ZDtoData();

        return AddDescuentos(d);
    }

    /**
     * Discounts
     */

    public int getDescuentosTrainingCount() {
        // Same null-safe count as getDescuentosCount, but for the Training list.
        return (DescuentosTraining == null) ? 0 : DescuentosTraining.size();
    }

    /**
     * Mirror of AddDescuentos for the Training list; entries added here never show up in
     * Descuentos.
     */
    public ZDtoData AddDescuentosTraining(ZDtoData ent) {
        if (DescuentosTraining == null) DescuentosTraining = new ArrayList<ZData.ZDtoData>();

        DescuentosTraining.add(ent);

        return ent;
    }

    /**
     * Same as DescuentosEnt but appends to DescuentosTraining.
     */
    public void DescuentosTrainingEnt(String sTicketDescription) {
        ZDtoData ent = new ZDtoData(sTicketDescription);

        AddDescuentosTraining(ent);
    }

    /**
     * Same find-or-create as AddDescuentosPorDescuento, searching only DescuentosTraining, so a
     * code already present in Descuentos still produces a new Training entry.
     */
    public ZDtoData AddDescuentosTrainingPorDescuento(String descuento) {
        if (DescuentosTraining == null) DescuentosTraining = new ArrayList<ZData.ZDtoData>();

        for (ZData.ZDtoData d : DescuentosTraining) {
            if (pBasics.isEquals(d.codigo_descuento, descuento)) {
                return d;
            }
        }

        ZData.ZDtoData d = new ZData.ZDtoData();

        return AddDescuentosTraining(d);
    }

    public int getRangosCount() {
        return (Rangos == null) ? 0 : Rangos.size();
    }

    /**
     * Appends the range without a duplicate check and returns it so the caller can fill its
     * fields.
     */
    public ZRangosData AddRangos(ZRangosData ent) {
        if (Rangos == null) Rangos = new ArrayList<ZData.ZRangosData>();

        Rangos.add(ent);

        return ent;
    }

    /**
     * Builds a range entry from the description and appends it through AddRangos, which creates
     * the list when it is null.
     */
    public void RangosEnt(String sTicketDescription) {
        ZRangosData ent = new ZRangosData(sTicketDescription);

        AddRangos(ent);
    }

    /**
     * Find-or-create keyed on the caja field: returns the first range whose caja pBasics.isEquals
     * reports equal to the argument. Otherwise it appends a new range with caja still null; the
     * caller sets caja so later calls with the same value reuse that entry. Each lookup is a
     * linear scan.
     */
    public ZRangosData CreateRangosPorCaja(String caja) {
        if (Rangos == null) Rangos = new ArrayList<ZData.ZRangosData>();

        for (ZData.ZRangosData r : Rangos) {
            if (pBasics.isEquals(r.caja, caja)) {
                return r;
            }
        }

        ZData.ZRangosData r = new ZData.ZRangosData();

        return AddRangos(r);
    }

    public int getRangosTrainingCount() {
        return (RangosTraining == null) ? 0 : RangosTraining.size();
    }

    /**
     * Training counterpart of AddRangos.
     */
    public ZRangosData AddRangosTraining(ZRangosData ent) {
        if (RangosTraining == null) RangosTraining = new ArrayList<ZData.ZRangosData>();

        RangosTraining.add(ent);

        return ent;
    }

    /**
     * Training counterpart of RangosEnt.
     */
    public void RangosTrainingEnt(String sTicketDescription) {
        ZRangosData ent = new ZRangosData(sTicketDescription);

        AddRangosTraining(ent);
    }

    /**
     * Same lookup as CreateRangosPorCaja, restricted to RangosTraining.
     */
    public ZRangosData CreateRangosTrainingPorCaja(String caja) {
        if (RangosTraining == null) RangosTraining = new ArrayList<ZData.ZRangosData>();

        for (ZData.ZRangosData r : RangosTraining) {
            if (pBasics.isEquals(r.caja, caja)) {
                return r;
            }
        }

        ZData.ZRangosData r = new ZData.ZRangosData();

        return AddRangosTraining(r);
    }


    public int getTerminalesCount() {
        return (Terminales == null) ? 0 : Terminales.size();
    }

    /**
     * Creates the list on the first call, which is the normal path here because Terminales starts
     * as null. Unlike AddRangos it returns nothing.
     */
    public void AddTerminal(ZTerminalesData ent) {
        if (Terminales == null) Terminales = new ArrayList<ZTerminalesData>();
        Terminales.add(ent);
    }





    public int getMediosCount() {
        return (Medios == null) ? 0 : Medios.size();
    }

    /**
     * Appends without a duplicate check; the entry's fields are whatever the caller set before or
     * after the call.
     */
    public void AddMedios(ZEntData ent) {
        if (Medios == null) Medios = new ArrayList<ZEntData>();
        Medios.add(ent);
    }

    /**
     * Builds a payment entry from the description and appends it through AddMedios.
     */
    public void MediosEnt(String sTicketDescription) {
        ZEntData ent = new ZEntData(sTicketDescription);

        AddMedios(ent);
    }

    public int getMediosTrainingCount() {
        return (MediosTraining == null) ? 0 : MediosTraining.size();
    }

    /**
     * Training counterpart of AddMedios; the two lists are kept apart.
     */
    public void AddMediosTraining(ZEntData ent) {
        if (MediosTraining == null) MediosTraining = new ArrayList<ZEntData>();
        MediosTraining.add(ent);
    }

    public void MediosTrainingEnt(String sTicketDescription) {
        ZEntData ent = new ZEntData(sTicketDescription);

        AddMediosTraining(ent);
    }

    public int getTramosCount() {
        return (Tramos == null) ? 0 : Tramos.size();
    }

    /**
     * Appends without a duplicate check; there is no find-or-create for Tramos.
     */
    public void AddTramos(ZTramData ent) {
        if (Tramos == null) Tramos = new ArrayList<ZTramData>();
        Tramos.add(ent);
    }

    /**
     * Builds a ZTramData from the description and appends it through AddTramos.
     */
    public void TramosEnt(String sTicketDescription) {
        ZTramData ent = new ZTramData(sTicketDescription);

        AddTramos(ent);
    }

    public int getTramosTrainingCount() {
        return (TramosTraining == null) ? 0 : TramosTraining.size();
    }

    /**
     * Training counterpart of AddTramos.
     */
    public void AddTramosTraining(ZTramData ent) {
        if (TramosTraining == null) TramosTraining = new ArrayList<ZTramData>();
        TramosTraining.add(ent);
    }

    public void TramosTrainingEnt(String sTicketDescription) {
        ZTramData ent = new ZTramData(sTicketDescription);

        AddTramosTraining(ent);
    }

    public int getArticulosCount() {
        return (Articulos == null) ? 0 : Articulos.size();
    }

    /**
     * Appends without a duplicate check; repeated items stay as separate entries unless the caller
     * merges them.
     */
    public void AddArticulos(ZArtData ent) {
        if (Articulos == null) Articulos = new ArrayList<ZArtData>();
        Articulos.add(ent);
    }

    /**
     * Builds a ZArtData from the description and appends it through AddArticulos.
     */
    public void ArticulosEnt(String sTicketDescription) {
        ZArtData ent = new ZArtData(sTicketDescription);

        AddArticulos(ent);
    }

    public int getArticulosTrainingCount() {
        return (ArticulosTraining == null) ? 0 : ArticulosTraining.size();
    }

    /**
     * Training counterpart of AddArticulos.
     */
    public void AddArticulosTraining(ZArtData ent) {
        if (ArticulosTraining == null) ArticulosTraining = new ArrayList<ZArtData>();
        ArticulosTraining.add(ent);
    }

    public void ArticulosTrainingEnt(String sTicketDescription) {
        ZArtData ent = new ZArtData(sTicketDescription);

        AddArticulosTraining(ent);
    }

    public int getFamiliasCount() {
        return (Familias == null) ? 0 : Familias.size();
    }

    /**
     * Returns the appended entry so CreateFamilia can hand it straight back to its caller.
     */
    public ZFamData AddFamilias(ZFamData ent) {
        if (Familias == null) Familias = new ArrayList<ZFamData>();

        Familias.add(ent);

        return ent;
    }

    /**
     * Builds a ZFamData from the description and appends it through AddFamilias.
     */
    public void FamiliasEnt(String sTicketDescription) {
        ZFamData ent = new ZFamData(sTicketDescription);

        AddFamilias(ent);
    }

    /**
     * Find-or-create keyed on codigo: returns the first family whose codigo pBasics.isEquals
     * reports equal to the argument, otherwise appends a new entry with codigo null. The caller
     * sets codigo, e.g. to "F7", so the next call with "F7" returns that entry.
     */
    public ZFamData CreateFamilia(String familia) {
        if (Familias == null) Familias = new ArrayList<ZData.ZFamData>();

        for (ZData.ZFamData f : Familias) {
            if (pBasics.isEquals(f.codigo, familia)) {
                return f;
            }
        }

        ZData.ZFamData f = new ZData.ZFamData();

        return AddFamilias(f);
    }

    public int getFamiliasTrainingCount() {
        return (FamiliasTraining == null) ? 0 : FamiliasTraining.size();
    }

    /**
     * Training counterpart of AddFamilias.
     */
    public ZFamData AddFamiliasTraining(ZFamData ent) {
        if (FamiliasTraining == null) FamiliasTraining = new ArrayList<ZFamData>();

        FamiliasTraining.add(ent);

        return ent;
    }

    public void FamiliasTrainingEnt(String sTicketDescription) {
        ZFamData ent = new ZFamData(sTicketDescription);

        AddFamiliasTraining(ent);
    }

    /**
     * Same lookup as CreateFamilia over FamiliasTraining only.
     */
    public ZFamData CreateFamiliaTraining(String familia) {
        if (FamiliasTraining == null) FamiliasTraining = new ArrayList<ZData.ZFamData>();

        for (ZData.ZFamData f : FamiliasTraining) {
            if (pBasics.isEquals(f.codigo, familia)) {
                return f;
            }
        }

        ZData.ZFamData f = new ZData.ZFamData();

        return AddFamiliasTraining(f);
    }

    public int getVendedoresCount() {
        return (Vendedores == null) ? 0 : Vendedores.size();
    }

    /**
     * Appends without checking for the same seller code; there is no find-or-create at this level,
     * so callers must look up existing sellers themselves.
     */
    public void AddVendedores(ZVenData ent) {
        if (Vendedores == null) Vendedores = new ArrayList<ZVenData>();
        Vendedores.add(ent);
    }

    /**
     * Uses ZVenData's String constructor, which does not create the nested lists that the no-arg
     * constructor creates; the seller's own Add methods create each list when it is first needed.
     */
    public void VendedoresEnt(String sTicketDescription) {
        ZVenData ent = new ZVenData(sTicketDescription);

        AddVendedores(ent);
    }

    public int getVendedoresTrainingCount() {
        return (VendedoresTraining == null) ? 0 : VendedoresTraining.size();
    }

    /**
     * Training counterpart of AddVendedores.
     */
    public void AddVendedoresTraining(ZVenData ent) {
        if (VendedoresTraining == null) VendedoresTraining = new ArrayList<ZVenData>();
        VendedoresTraining.add(ent);
    }

    public void VendedoresTrainingEnt(String sTicketDescription) {
        ZVenData ent = new ZVenData(sTicketDescription);

        AddVendedoresTraining(ent);
    }

    public int getImpsCount() {
        return (Imps == null) ? 0 : Imps.size();
    }

    /**
     * Appends a tax entry without merging by codigo_impuesto; several entries with one code stay
     * separate.
     */
    public void AddImps(ZImpData ent) {
        if (Imps == null) Imps = new ArrayList<ZImpData>();
        Imps.add(ent);
    }

    /**
     * Builds a ZImpData from the description and appends it through AddImps.
     */
    public void ImpsEnt(String sTicketDescription) {
        ZImpData ent = new ZImpData(sTicketDescription);

        AddImps(ent);
    }

    public int getImpsTrainingCount() {
        return (ImpsTraining == null) ? 0 : ImpsTraining.size();
    }

    /**
     * Training counterpart of AddImps.
     */
    public void AddImpsTraining(ZImpData ent) {
        if (ImpsTraining == null) ImpsTraining = new ArrayList<ZImpData>();
        ImpsTraining.add(ent);
    }

    public void ImpsTrainingEnt(String sTicketDescription) {
        ZImpData ent = new ZImpData(sTicketDescription);

        AddImpsTraining(ent);
    }

    public int getImpsNSCount() {
        return (Imps_NS == null) ? 0 : Imps_NS.size();
    }

    /**
     * Fills Imps_NS, a list kept apart from both Imps and ImpsTraining.
     */
    public void AddImpsNS(ZImpData ent) {
        if (Imps_NS == null) Imps_NS = new ArrayList<ZImpData>();
        Imps_NS.add(ent);
    }

    public void ImpsNSEnt(String sTicketDescription) {
        ZImpData ent = new ZImpData(sTicketDescription);

        AddImpsNS(ent);
    }

    public int getImpsNRCount() {
        return (Imps_NR == null) ? 0 : Imps_NR.size();
    }

    /**
     * Fills Imps_NR, kept apart from the other tax lists.
     */
    public void AddImpsNR(ZImpData ent) {
        if (Imps_NR == null) Imps_NR = new ArrayList<ZImpData>();
        Imps_NR.add(ent);
    }

    public void ImpsNREnt(String sTicketDescription) {
        ZImpData ent = new ZImpData(sTicketDescription);

        AddImpsNR(ent);
    }


    public int getTicketsDescartadosCount() {
        return (TDescartados == null) ? 0 : TDescartados.size();
    }

    /**
     * Appends in call order; the report keeps each discarded ticket as its own entry.
     */
    public void AddTicketDescartado(ZTicketDescartadoData ent) {
        if (TDescartados == null) TDescartados = new ArrayList<ZData.ZTicketDescartadoData>();

        TDescartados.add(ent);
    }

    public int getTicketsDescartadosTrainingCount() {
        return (TDescartadosTraining == null) ? 0 : TDescartadosTraining.size();
    }

    /**
     * Training counterpart of AddTicketDescartado.
     */
    public void AddTicketDescartadoTraining(ZTicketDescartadoData ent) {
        if (TDescartadosTraining == null) TDescartadosTraining = new ArrayList<ZData.ZTicketDescartadoData>();

        TDescartadosTraining.add(ent);
    }

    public int getLineasDescartadasCount() {
        return (LDescartadas == null) ? 0 : LDescartadas.size();
    }

    /**
     * Appends in call order, one entry per discarded line.
     */
    public void AddLineaDescartada(ZLineaDescartadaData ent) {
        if (LDescartadas == null) LDescartadas = new ArrayList<ZData.ZLineaDescartadaData>();

        LDescartadas.add(ent);
    }

    public int getLineasDescartadasTrainingCount() {
        return (LDescartadasTraining == null) ? 0 : LDescartadasTraining.size();
    }

    /**
     * Training counterpart of AddLineaDescartada.
     */
    public void AddLineaDescartadaTraining(ZLineaDescartadaData ent) {
        if (LDescartadasTraining == null) LDescartadasTraining = new ArrayList<ZData.ZLineaDescartadaData>();

        LDescartadasTraining.add(ent);
    }

    public int getPagosCount() {
        return (Pagos == null) ? 0 : Pagos.size();
    }

    /**
     * Appends a payment record in call order; totalpagos is a separate field the caller updates.
     */
    public void AddPago(ZPagosData ent) {
        if (Pagos == null) Pagos = new ArrayList<ZData.ZPagosData>();

        Pagos.add(ent);
    }

    public int getPagosTrainingCount() {
        return (PagosTraining == null) ? 0 : PagosTraining.size();
    }

    /**
     * Training counterpart of AddPago.
     */
    public void AddPagoTraining(ZPagosData ent) {
        if (PagosTraining == null) PagosTraining = new ArrayList<ZData.ZPagosData>();

        PagosTraining.add(ent);
    }

    public int getIngresosCount() {
        return (Ingresos == null) ? 0 : Ingresos.size();
    }

    /**
     * Appends an income record in call order; totalingresos is a separate field the caller
     * updates.
     */
    public void AddIngreso(ZIngresosData ent) {
        if (Ingresos == null) Ingresos = new ArrayList<ZData.ZIngresosData>();

        Ingresos.add(ent);
    }

    public int getIngresosTrainingCount() {
        return (IngresosTraining == null) ? 0 : IngresosTraining.size();
    }

    /**
     * Training counterpart of AddIngreso.
     */
    public void AddIngresoTraining(ZIngresosData ent) {
        if (IngresosTraining == null) IngresosTraining = new ArrayList<ZData.ZIngresosData>();

        IngresosTraining.add(ent);
    }

    public int getCabecerasCount() {
        return (Cabs == null) ? 0 : Cabs.size();
    }

    /**
     * Header lines keep their insertion order, which is the order they are stored in Cabs.
     */
    public void AddCabecera(ZCabData cab) {
        if (Cabs == null) Cabs = new ArrayList<ZData.ZCabData>();
        Cabs.add(cab);
    }

    /**
     * ZCabData's String constructor copies the argument into texto, so each call adds one header
     * line holding exactly that text.
     */
    public void AddCabecera(String sTicketDescription) {
        ZCabData cab = new ZData.ZCabData(sTicketDescription);
        AddCabecera(cab);
    }


    /**
     * All nested types are non-static inner classes, so each instance needs an enclosing ZData;
     * code outside ZData must write zdata.new ZEntData().
     */
    public class ZEntData {
        public String codigo = null;
        public String medio_pago = null;
        public Float importe = 0.0f;
        public Float unidades = 0.0f;

        public ZEntData() {

        }

        public ZEntData(String sTicketDescription) {

        }
    }

    /**
     * One item line: code, name, units and amount.
     */
    public class ZArtData {
        public String codigo = null;
        public String articulo = null;
        public Float unidades = 0.0f;
        public Float importe = 0.0f;

        public ZArtData() {

        }

        public ZArtData(String sTicketDescription) {

        }
    }

    /**
     * Declares no constructor, so only the implicit no-arg one exists and every field starts as
     * null.
     */
    public class ZTerminalesData {
        public String caja = null;
        public String descripcion = null;
        public String estado = null;
        public String serialnumber = null;
        public String ubicacion = null;
        public String manufacturer = null;
        public String product = null;
        public String model = null;
        public String os_kind = null;
        public String os_version  = null;
        public String li_kind  = null;
        public String li_license  = null;
        public String li_persistence  = null;
        public String li_connection  = null;
        public String sw_version  = null;
        public String sw_build  = null;
    }

    public class ZFamData {
        public String codigo = null;
        public String familia = null;
        public Float unidades = 0.0f;
        public Float importe = 0.0f;

        public ZFamData() {

        }

        public ZFamData(String sTicketDescription) {

        }
    }

    /**
     * Per-seller figures with their own nested lists of payment entries, ranges, WinWout records
     * and discounts, managed by the seller's own methods rather than the ZData ones.
     */
    public class ZVenData {
        public String codigovendedor = null;
        public String vendedor = null;
        public Float importe = 0.0f;
        public Float tickets = 0.0f;
        public ArrayList<ZEntData> Medios = null;
        public Float ticketsdescartados = 0.0f;
        public Float lineasdescartadas = 0.0f;
        public Float ticketsdescartadosimporte = 0.0f;
        public Float lineasdescartadasimporte = 0.0f;
        public Float tipammount = 0.0f;
        public Float tipunits = 0.0f;
        public Float aperturasCajon = 0.0f;
        /**
         * insz starts as an empty string, not null, unlike the other String fields here.
         */
        public String insz = "";
        public String horasTrabajadasStr = null;
        public Float horasTrabajadas = 0.0f;
        public ArrayList<ZRangosData> Rangos = null;
        public ArrayList<ZWInWOutData> WinWout = null;
        public Float TOTAL_NUMERO_DESCUENTOS = 0.0f;
        public Float TOTAL_IMPORTE_DESCUENTOS = 0.0f;
        public ArrayList<ZDtoData> DescuentosVendedor;

        /**
         * The no-arg constructor creates all four nested lists; the String constructor leaves them
         * null. The Add methods below cope with that by creating the list on demand, but WinWout
         * has no such method and stays null after the String constructor.
         */
        public ZVenData() {
            Medios = new ArrayList<ZData.ZEntData>();
            Rangos = new ArrayList<ZData.ZRangosData>();
            WinWout = new ArrayList<ZData.ZWInWOutData>();
            DescuentosVendedor = new ArrayList<ZData.ZDtoData>();
        }

        public ZVenData(String sTicketDescription) {

        }

        /**
         * Adds to this seller's DescuentosVendedor, not to the report-wide Descuentos list, and
         * returns the entry for chaining.
         */
        public ZDtoData AddDescuentos(ZDtoData ent) {
            if (DescuentosVendedor == null) DescuentosVendedor = new ArrayList<ZData.ZDtoData>();

            DescuentosVendedor.add(ent);

            return ent;
        }

        /**
         * Same find-or-create by codigo_descuento as the report-level method, limited to this
         * seller's discounts; the new entry's code stays null until the caller sets it.
         */
        public ZDtoData AddDescuentosPorDescuento(String descuento) {
            if (DescuentosVendedor == null) DescuentosVendedor = new ArrayList<ZData.ZDtoData>();

            for (ZData.ZDtoData d : DescuentosVendedor) {
                if (pBasics.isEquals(d.codigo_descuento, descuento)) {
                    return d;
                }
            }

            // Inside an inner class, new ZData.ZDtoData() is bound to the ZData instance that
            // encloses this seller, not to the seller.
            ZData.ZDtoData d = new ZData.ZDtoData();

            return AddDescuentos(d);
        }

        /**
         * Appends to the seller's own Rangos list, which is separate from ZData.Rangos.
         */
        public ZRangosData AddRangos(ZRangosData rango) {
            if (Rangos == null) Rangos = new ArrayList<ZData.ZRangosData>();

            Rangos.add(rango);

            return rango;
        }

        /**
         * Find-or-create by caja over this seller's ranges only; a new entry starts with caja null
         * until the caller sets it.
         */
        public ZRangosData CreateRangosPorCaja(String caja) {
            if (Rangos == null) Rangos = new ArrayList<ZData.ZRangosData>();

            for (ZData.ZRangosData r : Rangos) {
                if (pBasics.isEquals(r.caja, caja)) {
                    return r;
                }
            }

            ZData.ZRangosData r = new ZData.ZRangosData();

            return AddRangos(r);
        }

        /**
         * Returns 0 when the String constructor left Medios null.
         */
        public int getMediosCount() {
            return (Medios == null) ? 0 : Medios.size();
        }

        public void AddMedios(ZEntData ent) {
            if (Medios == null) Medios = new ArrayList<ZData.ZEntData>();
            Medios.add(ent);
        }

        /**
         * Builds a payment entry bound to the enclosing ZData and adds it to this seller's Medios.
         */
        public void MediosEnt(String sTicketDescription) {
            ZEntData ent = new ZData.ZEntData(sTicketDescription);

            AddMedios(ent);
        }
    }

    /**
     * One time slot (tramo) with units and amount.
     */
    public class ZTramData {
        public String tramo = null;
        public Float unidades = 0.0f;
        public Float importe = 0.0f;

        public ZTramData() {

        }

        public ZTramData(String sTicketDescription) {

        }
    }

    /**
     * porcentaje is kept as a String while the base and tax amounts are Float; nombre_impuesto and
     * letra_impuesto start empty rather than null.
     */
    public class ZImpData {
        public String codigo_impuesto = null;
        public Float base_imponible = 0.0f;
        public String porcentaje = null;
        public Float cuota_impuesto = 0.0f;
        public String nombre_impuesto = "";
        public String letra_impuesto = "";

        public ZImpData() {

        }

        public ZImpData(String sTicketDescription) {

        }
    }

    /**
     * Holds one header text line; only the String constructor sets it.
     */
    public class ZCabData {
        public String texto = null;

        public ZCabData() {

        }

        public ZCabData(String sTicketDescription) {
            texto = sTicketDescription;
        }
    }

    /**
     * One discarded ticket, with a total and identifying strings; fecha and fechafield are two
     * independent strings that no code here links.
     */
    public class ZTicketDescartadoData {
        public String caja = null;
        public String ticket = null;
        public String usuario = null;
        public String fecha = null;
        public String fechafield = null;
        public Float total = 0.0f;

        public ZTicketDescartadoData() {

        }

        public ZTicketDescartadoData(String sTicketDescription) {

        }
    }

    /**
     * One discarded line within a ticket, adding the item and its units to the ticket fields.
     */
    public class ZLineaDescartadaData {
        public String caja = null;
        public String ticket = null;
        public String usuario = null;
        public String fecha = null;
        public String fechafield = null;
        public String articulo = null;
        public Float unidades = 0.0f;
        public Float total = 0.0f;

        public ZLineaDescartadaData() {

        }

        public ZLineaDescartadaData(String sTicketDescription) {

        }
    }

    /**
     * One payment record; concepto and mediopago are free strings, not links to other entries.
     */
    public class ZPagosData {
        public String fecha = null;
        public String fechafield = null;
        public String concepto = null;
        public String mediopago = null;
        public Float total = 0.0f;

        public ZPagosData() {

        }

        public ZPagosData(String sTicketDescription) {

        }
    }

    /**
     * One income record with the same shape as ZPagosData, but kept in its own lists.
     */
    public class ZIngresosData {
        public String fecha = null;
        public String fechafield = null;
        public String concepto = null;
        public String mediopago = null;
        public Float total = 0.0f;

        public ZIngresosData() {

        }

        public ZIngresosData(String sTicketDescription) {

        }
    }

    /**
     * A ticket range keyed by caja in the find-or-create methods, with start and end strings for
     * dates and numbers; numtickets and imptickets are Float accumulators starting at zero.
     */
    public class ZRangosData {
        public String caja = null;
        public String defecha = null;
        public String afecha = null;
        public String defechafield = null;
        public String afechafield = null;
        public String denumero = null;
        public String anumero = null;
        public Float numtickets = 0.0f;
        public Float imptickets = 0.0f;

        public ZRangosData() {

        }

        public ZRangosData(String sTicketDescription) {

        }
    }

    /**
     * One time record with date, time and tipo strings, stored only in a seller's WinWout list.
     */
    public class ZWInWOutData {
        public String fecha = null;
        public String hora = null;
        public String fechafield = null;
        public String tipo = null;

        public ZWInWOutData() {

        }

        public ZWInWOutData(String sTicketDescription) {

        }
    }

    /**
     * One discount entry; codigo_descuento is the key the find-or-create methods compare, and the
     * two Float totals start at zero.
     */
    public class ZDtoData {
        public String codigo_descuento = null;
        public String nombre_descuento = null;
        public Float unidades_descuento = 0.0f;
        public Float importe_descuento = 0.0f;

        public ZDtoData() {

        }

        public ZDtoData(String sTicketDescription) {

        }
    }
}
