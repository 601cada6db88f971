package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

/**
 * Builds the shared lookup domains, one per private static method. Each method configures a
 * gsDataDomain and appends it to gsCommonDomains.DomainCollection. Nothing here checks whether an
 * id is already present, so running a method twice adds a second domain with the same id.
 */
public class cDominios {

    private static void Create_Domain_Catalog_Imagenes() {
        // Imagenes
        gsDataDomain gDomain = new gsDataDomain(true);
        gDomain.setDomain_Id("DM_CATALOG_IMAGENES");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(100);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        // Every domain in this class sets its lookup name to the same string as its domain id.
        // Keep the two in step when renaming.
        gDomain.getDomain_Lookup().setLookupName("DM_CATALOG_IMAGENES");
        // The key is the lower-case column nombre and the display is imagen, matching the table's
        // own column names.
        gDomain.getDomain_Lookup().setLookupSourceKey("nombre");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("imagen");
        // This is the only domain here on the "catalog" connection. All the others read from
        // "main".
        gDomain.getDomain_Lookup().setDataConnection("catalog");
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM imagenes order by nombre");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Permisos() {
        // Permisos predefinidos
        gsDataDomain gDomain = new gsDataDomain(true);
        gDomain.setDomain_Id("DM_PERMISOS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(100);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_PERMISOS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM ts_Permisos order by Codigo");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Orden_Familias() {
        // Orden familias
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_ORDEN_FAMILIAS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Autoinc);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_ORDEN_FAMILIAS");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // This query returns a single value, the highest Orden, for example 7 when families hold 1
        // to 7. On an empty tm_Familias, SQL max gives NULL rather than 0. No source key or
        // display is set, only the field key Orden.
        gDomain.getDomain_Lookup().setDataQuery("SELECT max(Orden) FROM tm_Familias");
        gDomain.getDomain_Lookup().AddFieldKey("Orden");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Orden_Articulos() {
        // Orden articulos
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_ORDEN_ARTICULOS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Autoinc);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_ORDEN_ARTICULOS");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // This follows the same rule as DM_ORDEN_FAMILIAS, but over tm_Articulos. An empty table
        // yields NULL from max.
        gDomain.getDomain_Lookup().setDataQuery("SELECT max(Orden) FROM tm_Articulos");
        gDomain.getDomain_Lookup().AddFieldKey("Orden");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Tipo_Descuentos() {
        // Descuentos
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_DESCUENTO");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        // The labels below are literal Spanish text. The domain is flagged for translation, so a
        // label is not necessarily what the user sees.
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        // Only the first value, "1", is created with True. The keys are stored as strings, not
        // numbers.
        gDomain.getDomain_Lookup().CreateValue("1", "Porcentaje", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("2", "Importe con impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("3", "Importe sin impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_DESCUENTO");
        // The List lookups use Key and Value as source key and display, where the BBDD lookups
        // name real table columns.
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Tipo_Ticket() {
        // Tipos de ticket
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_TICKET");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // The keys are not the initials of the labels: "B" is Abonado and "A" is Abono. No value
        // in this list carries True.
        gDomain.getDomain_Lookup().CreateValue("B", "Abonado", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("A", "Abono", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_TICKET");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Tipo_Puesto() {
        // Puestos
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_PUESTO");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        // Only "PTO" is created with True. Each three-letter key fits well inside the field size
        // of 20.
        gDomain.getDomain_Lookup().CreateValue("PTO", "Puesto", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("DEC", "Decoración", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("FLO", "Pavimento", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_PUESTO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Agrupable() {
        // Agrupables
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_AGRUPABLE");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Agrupable", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No Agrupable", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_AGRUPABLE");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Zonas() {
        // Zonas
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_ZONAS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_ZONAS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // Zones are sorted by their displayed Nombre rather than by Codigo.
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Zonas order by Nombre");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_MediosPago() {
        // Medios de pago
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_MEDIOSPAGO");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_MEDIOSPAGO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago order by Nombre");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_MediosPago_Propinas() {
        // Medios de pago (propinas)
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_MEDIOSPAGO_PROPINAS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_MEDIOSPAGO_PROPINAS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // This keeps only the 'P' rows of tm_MediosPago, the same rows the NOPROPINAS_NOVALES
        // domain below excludes.
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where Tipo = 'P' order by Nombre");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_MediosPago_NoPropinasNoVales() {
        // Medios de pago (sin propinas ni vales)
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_MEDIOSPAGO_NOPROPINAS_NOVALES");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_MEDIOSPAGO_NOPROPINAS_NOVALES");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // In SQL, a row whose Tipo is NULL fails both <> tests, so it is left out here as well as
        // from the 'P' list.
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where (Tipo <> 'P' and Tipo <> 'V') order by Nombre");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Articulos() {
        // Articulos
        gsDataDomain gDomain = new gsDataDomain(true);
        gDomain.setDomain_Id("DM_ARTICULOS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(100);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_ARTICULOS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // The query names its columns explicitly, so any column added to tm_Articulos is not
        // loaded unless it is added here.
        gDomain.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre, Familia, Tipo, Estado, PerteneceA FROM tm_Articulos order by Codigo");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Articulos_Parametros() {
        // Articulos parametros
        gsDataDomain gDomain = new gsDataDomain(true);
        gDomain.setDomain_Id("DM_ARTICULOS_PARAMETROS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(100);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_ARTICULOS_PARAMETROS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // Only articles with Estado 'A' are listed. The list is ordered by Nombre, while the
        // stored key is still Codigo.
        gDomain.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre FROM tm_Articulos where Estado = 'A' order by Nombre");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Articulos_Familias() {
        // Articulos con su familia
        gsDataDomain gDomain = new gsDataDomain(true);
        gDomain.setDomain_Id("DM_ARTICULOSFAMILIAS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(100);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_ARTICULOSFAMILIAS");
        gDomain.getDomain_Lookup().setLookupSourceKey("ACodigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("FNombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // The aliases are double-quoted so the result columns keep the exact mixed case "ACodigo"
        // and "FNombre" that the source key and display below refer to. Renaming an alias means
        // changing those two settings as well.
        gDomain.getDomain_Lookup().setDataQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" " +
                "from tm_Articulos A, tm_familias F where F.Codigo = A.Familia %% " +
                "order by A.Codigo");
        // The SQL key is the qualified column A.Codigo, not the alias ACodigo used as the source
        // key. Both names point at the same article code.
        gDomain.getDomain_Lookup().getLookupSQLKeys().add("A.Codigo");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Nombre_Clientes() {
        // Nombre de clientes
        gsDataDomain gDomain = new gsDataDomain(true);
        gDomain.setDomain_Id("DM_NOMBRECLIENTES");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(100);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_NOMBRECLIENTES");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // Rows are ordered by Codigo even though Nombre is the text shown.
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Clientes order by Codigo");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_Nombre_Proveedores() {
        // Nombre de proveedores
        gsDataDomain gDomain = new gsDataDomain(true);
        gDomain.setDomain_Id("DM_NOMBREPROVEEDORES");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(100);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_NOMBREPROVEEDORES");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // As with clients, the list is ordered by Codigo while Nombre is displayed.
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Proveedores order by Codigo");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

}
