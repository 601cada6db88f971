package com.zenvatix.siodroid.commons.persistence;

import static com.zenvatix.siobase.persistence.gsCommonDomains.DomainCollection;

import com.zenvatix.siobase.common.pEnum.DataDomainAlign;
import com.zenvatix.siobase.common.pEnum.DataDomainInfoKind;
import com.zenvatix.siobase.common.pEnum.DataDomainKind;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum;
import com.zenvatix.siobase.persistence.gsDataDomain;

/**
 * Registers the application's data domains. Each method builds one gsDataDomain and appends it to
 * the shared DomainCollection. Static-list domains carry their values in code, while LookupData
 * domains read their values through a query on the "main" connection.
 */
public class cDominios {

    private static void Create_Domain_PrecioLibreNever() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_PRECIOLIBRE_NEVER");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        // The display texts are Spanish and flagged for translation. None of the database-backed
        // domains below set this flag.
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        // This static list holds a single entry, so "N" is the only key it offers.
        gDomain.getDomain_Lookup().CreateValue("N", "Nunca", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        // In every domain here the lookup name repeats the domain id, so keep both in step when
        // renaming.
        gDomain.getDomain_Lookup().setLookupName("DM_PRECIOLIBRE_NEVER");
        // "Key" and "Value" name the key and the displayed text of the pairs added with
        // CreateValue. Every static list in this class uses the same pair.
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Marcajes() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_MARCAJES");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Activado", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Desactivado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_MARCAJES");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_CierreZ() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_CIERREZ");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Automático", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("M", "Manual", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_CIERREZ");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_EstadoDocumento() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_ESTADO_DOCUMENTO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        // None of the three states passes True as its third argument. In the two-value lists of
        // this class, only the first value does.
        gDomain.getDomain_Lookup().CreateValue("A", "Normal", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("C", "Cerrado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("D", "Descartado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_ESTADO_DOCUMENTO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_TipoTarifa() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_TARIFA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        // The field size is 1 because both keys, "1" and "2", are one character long. A longer key
        // added here would not fit this size.
        gDomain.setDomain_FieldSize(1);
        gDomain.getDomain_Lookup().CreateValue("1", "Venta", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("2", "Compra", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_TARIFA");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Impuestos() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_IMPUESTOS");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_IMPUESTOS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // SELECT * must still return the Codigo and Nombre columns named above as key and display.
        // Rows come back sorted by Nombre.
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Impuestos order by Nombre");
        gDomain.getDomain_Lookup().setTableName("tm_Impuestos");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Next_Idioma() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_IDIOMA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_IDIOMA");
        // Every NEXT domain leaves the source key empty and sets only a display column.
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        // The display column "NEXT" must match the alias the query below gives to Codigo. If the
        // alias is renamed without also changing this setting, the lookup names a column the query
        // no longer returns. The same pairing holds in every NEXT domain and in both order
        // domains.
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_IdiomasTextos");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Next_Cliente() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_CLIENTE");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_CLIENTE");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Clientes");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Next_Proveedor() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_PROVEEDOR");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_PROVEEDOR");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Proveedores");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Next_Tarifa() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_TARIFA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_TARIFA");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Tarifas");
        gDomain.getDomain_Lookup().setTableName("tm_Clientes");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Next_Zona() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_ZONA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_ZONA");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Zonas");
        gDomain.getDomain_Lookup().setTableName("tm_Clientes");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Next_Descuento() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_DESCUENTO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_DESCUENTO");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Descuentos");
        gDomain.getDomain_Lookup().setTableName("tm_Clientes");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Next_Puesto() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_PUESTO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_PUESTO");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // Besides Codigo aliased as "NEXT", this query also returns Zona_Codigo. The lookup's
        // display setting names only the "NEXT" column.
        gDomain.getDomain_Lookup().setDataQuery("select Zona_Codigo, Codigo \"NEXT\" from tm_PuestosConsumo");
        gDomain.getDomain_Lookup().setTableName("tm_Clientes");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Next_Orden_Familias() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_NEXT_ORDEN_FAMILIAS");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        // Unlike the NEXT code domains, the two order domains are Autoinc with a field size of 20,
        // where the others use String and 60.
        gDomain.setDomain_InfoKind(DataDomainInfoKind.Autoinc);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_NEXT_ORDEN_FAMILIAS");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // max(Orden) returns the highest existing order, not the next one. With Orden values 1, 4
        // and 7 the row holds 7. On an empty tm_Familias, SQL max still yields one row, holding
        // NULL.
        gDomain.getDomain_Lookup().setDataQuery("SELECT max(Orden) \"NEXT\" FROM tm_Familias");
        gDomain.getDomain_Lookup().setTableName("tm_Familias");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Next_Orden_Articulos() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_NEXT_ORDEN_ARTICULOS");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.Autoinc);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_NEXT_ORDEN_ARTICULOS");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // As with families, this returns the highest existing Orden in tm_Articulos, and an empty
        // table gives a single NULL row rather than no row.
        gDomain.getDomain_Lookup().setDataQuery("SELECT max(Orden) \"NEXT\" FROM tm_Articulos");
        gDomain.getDomain_Lookup().setTableName("tm_Articulos");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Next_Familia() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_FAMILIA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_FAMILIA");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Familias");
        gDomain.getDomain_Lookup().setTableName("tm_Familias");
        DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Next_Articulo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_ARTICULO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_ARTICULO");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // Only articles whose PerteneceA is NULL or empty are read. NULL needs its own test
        // because "PerteneceA = ''" is never true for NULL in SQL.
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Articulos where (PerteneceA is null or PerteneceA = '')");
        gDomain.getDomain_Lookup().setTableName("tm_Articulos");
        DomainCollection.add(gDomain);
    }

}
