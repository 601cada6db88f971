/*
 * Registers the application's field domains in the shared static gsCommonDomains.DomainCollection.
 * Initialize runs gsCommonDomains.Initialize and then calls each private builder once, in the
 * order the builders are declared. Each builder creates one gsDataDomain, sets its id, alignment,
 * info kind, kind and field size, configures its lookup, and appends it to the collection.
 * LookupStatic domains carry inline code and label pairs. LookupData domains take their rows from
 * an SQL query on a named connection: main, catalog, training or language. Two AsIs domains carry
 * only a size. No builder reads the collection or another builder's domain, so the call order only
 * sets where each domain sits in the collection.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.common.pEnum.DataDomainAlign;
import com.zenvatix.siobase.common.pEnum.DataDomainInfoKind;
import com.zenvatix.siobase.common.pEnum.DataDomainKind;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum;
import static com.zenvatix.siobase.persistence.gsCommonDomains.DomainCollection;

/**
 * Holds no instance state. Initialize is the only public member, and everything else is a private
 * static builder reached only through it.
 */
public class cDominios {

    /**
     * Builds the common domains afresh and then adds every domain of this class, so running it
     * again does not leave a second domain with the same id.
     */
    public static void Initialize() {
        // Every builder below appends to the static DomainCollection owned by gsCommonDomains, so
        // the shared class's own setup runs first, before any builder adds a domain.
        gsCommonDomains.Initialize();

        // Each call builds one domain and appends it, and the sequence follows the declaration
        // order of the builders. The builders are private and called only from here, so a new
        // builder must also get a call in this list or its domain is never registered.
        Create_Domain_Catalog_Imagenes();
        Create_Domain_Permisos();
        Create_Domain_Orden_Familias();
        Create_Domain_Orden_Articulos();
        Create_Domain_Tipo_Descuentos();
        Create_Domain_Tipo_Ticket();
        Create_Domain_Tipo_Puesto();
        Create_Domain_Agrupable();
        Create_Domain_Zonas();
        Create_Domain_MediosPago();
        Create_Domain_MediosPago_Propinas();
        Create_Domain_MediosPago_NoPropinasNoVales();
        Create_Domain_Articulos();
        Create_Domain_Articulos_Parametros();
        Create_Domain_Articulos_Familias();
        Create_Domain_Nombre_Clientes();
        Create_Domain_Nombre_Proveedores();
        Create_Domain_Nombre_Familias();
        Create_Domain_Nombre_Usuarios();
        Create_Domain_Stock_Articulo_Normal();
        Create_Domain_Stock_Articulo_Training();
        Create_Domain_Tarifas();
        Create_Domain_Estado_Partes();
        Create_Domain_Tipo_Lineas_Partes();
        Create_Domain_Descripcion_Grupos();
        Create_Domain_Descripcion_Lineas_Partes();
        Create_Domain_Descripcion_Lineas_Partes_Training();
        Create_Domain_Propiedades();
        Create_Domain_PropiedadesValores();
        Create_Domain_Modificadores();
        Create_Domain_Packs();
        Create_Domain_GruposProduccion();
        Create_Domain_Diferenciaciones();
        Create_Domain_PrecioLibre();
        Create_Domain_PrecioLibreNever();
        Create_Domain_Marcajes();
        Create_Domain_CierreZ();
        Create_Domain_EstadoDocumento();
        Create_Domain_TipoTarifa();
        Create_Domain_Impuestos();
        // The NEXT_ builders start here. Each registers a query domain that returns the existing
        // codes of one table under the column name NEXT. The two DM_NEXT_ORDEN_ builders read
        // max(Orden) instead.
        Create_Domain_Next_Idioma();
        Create_Domain_Next_Cliente();
        Create_Domain_Next_Proveedor();
        Create_Domain_Next_Tarifa();
        Create_Domain_Next_Zona();
        Create_Domain_Next_Descuento();
        Create_Domain_Next_Puesto();
        Create_Domain_Next_Orden_Familias();
        Create_Domain_Next_Orden_Articulos();
        Create_Domain_Next_Familia();
        Create_Domain_Next_Articulo();
        Create_Domain_Next_Medio();
        Create_Domain_Next_Impuesto();
        Create_Domain_Next_Usuario();
        Create_Domain_Next_Divisa();
        Create_Domain_Next_Diferenciacion();
        Create_Domain_Next_Diferenciacion_PosCodigo();
        Create_Domain_Next_Diferenciacion_PosCodigoBarra();
        Create_Domain_Next_Diferenciaciones_Valor();
        Create_Domain_Next_GrupoProduccion();
        Create_Domain_Next_Modificador();
        Create_Domain_Next_Modificadores_Valor();
        Create_Domain_Next_Pack();
        Create_Domain_Next_Packs_Valor();
        Create_Domain_Next_Propiedad();
        Create_Domain_Next_Propiedades_Valor();
        // The static lists start here: fixed code and label pairs with no database access. Their
        // codes are what other domains' queries filter on, for example the Tipo letters of
        // DM_TIPO_PAGO.
        Create_Domain_Cocina3();
        Create_Domain_Cocina4();
        Create_Domain_Cocina5();
        Create_Domain_Cocina6();
        Create_Domain_ControlaStock();
        Create_Domain_MediosImpresora();
        Create_Domain_Devolucion();
        Create_Domain_FuerzaModificadores();
        Create_Domain_FuerzaSuplementos();
        Create_Domain_Iva_Tarifas();
        Create_Domain_Demo();
        Create_Domain_TipoImpuestoEntidades_ConRecargo();
        Create_Domain_TipoImpuestoEntidades_SinRecargo();
        Create_Domain_Tarifa_Impuesto_Incluido();
        Create_Domain_ImpuestosCalculo();
        Create_Domain_DallasBehavior();
        Create_Domain_Abrir();
        Create_Domain_AbrirCajon();
        Create_Domain_Activo();
        Create_Domain_AlineacionDivisa();
        Create_Domain_AutoManual();
        Create_Domain_Json_Export_Estado();
        Create_Domain_Json_Export_Sftp_Estado();
        Create_Domain_Json_Export_Sftp_Modo();
        Create_Domain_BalanzaArticulo();
        Create_Domain_CalculoTips();
        Create_Domain_Cocina1();
        Create_Domain_Cocina2();
        Create_Domain_CodBarrImporte();
        Create_Domain_Duplicar();
        Create_Domain_FamiliaVisible();
        Create_Domain_Favorito();
        Create_Domain_GermanWorkAct();
        Create_Domain_ImprimirTicket();
        Create_Domain_KitchenOrderLength();
        Create_Domain_ManoUsuario();
        Create_Domain_NamedTenderedReceipt();
        Create_Domain_PerfilUsuario();
        Create_Domain_PostAuthSelector();
        Create_Domain_PrintVoucherSelector();
        Create_Domain_Recargo();
        Create_Domain_ShowLastReceiptPayment();
        Create_Domain_SiNo();
        Create_Domain_SiNoMesas();
        Create_Domain_TipoCobroRapido();
        Create_Domain_TipoImpresionTicketCocina();
        Create_Domain_TipoPostAuth();
        Create_Domain_TipoStatusPostAuth();
        Create_Domain_TipoTicketCocina();
        Create_Domain_TipoAcceso();
        Create_Domain_TipoAccesoNoTraining();
        Create_Domain_TipoArticulo();
        Create_Domain_TipoImpuesto();
        Create_Domain_TipoPago();
        Create_Domain_Unidades();
        Create_Domain_UsaCabeceraLibre();
        Create_Domain_Visible();
        Create_Domain_ZEmailEnviado();
        // These builders register database lookups again. Several of them filter on codes defined
        // by the static lists above: the tariffs by Tipo and the final taxes by TIPO_IMPUESTO.
        Create_Domain_Descuentos();
        Create_Domain_Divisas();
        Create_Domain_Familia();
        Create_Domain_IdiomasParametros();
        Create_Domain_ImpuestosFinales();
        Create_Domain_TarifasCompra();
        Create_Domain_TarifasVenta();
        Create_Domain_Usuarios();
        // The last two calls register plain AsIs text domains with no lookup, differing only in id
        // and size.
        Create_Domain_Nombre_100();
        Create_Domain_String_60();
    }


    /**
     * A database lookup on the catalog connection, the only builder here to use it. Rows of
     * imagenes are keyed by nombre and shown as imagen, and they are ordered by nombre, so the
     * list follows key order. The true constructor argument is passed by eleven builders: this
     * one, Permisos, the three article lookups, the four Nombre_ lookups and the two stock
     * lookups.
     */
    private static void Create_Domain_Catalog_Imagenes() {
        // Imagenes
        gsDataDomain gDomain = new gsDataDomain(true);
        gDomain.setDomain_Id("DM_CATALOG_IMAGENES");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(100);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_CATALOG_IMAGENES");
        gDomain.getDomain_Lookup().setLookupSourceKey("nombre");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("imagen");
        gDomain.getDomain_Lookup().setDataConnection("catalog");
        // SELECT * returns every column of imagenes. The source key nombre and the display imagen
        // set above must name columns of that result for the lookup to resolve them.
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM imagenes order by nombre");

        // Appending is the builder's only effect outside itself, and it happens after every
        // property is set, so the collection never holds a half-configured domain from this class.
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Lookup over ts_Permisos on the main connection, keyed by Codigo and shown by Nombre. Rows
     * come back in Codigo order, not in name order as DM_ZONAS or DM_MEDIOSPAGO do, so the list
     * shows the permissions by code.
     */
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
        // IsSubscripted is set to false explicitly here, as in every builder that calls it.
        // Builders that never call it keep whatever default gsDataDomain gives.
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * An Autoinc domain whose query returns a single row holding the highest Orden in tm_Familias.
     * It names no source key or display and registers Orden as a field key instead. On an empty
     * table, SQL max still returns one row, holding NULL, so a reader gets a null value rather
     * than no row.
     */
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
        // With families ordered 3, 7 and 5, the aggregate yields one row holding 7. The query has
        // no WHERE clause, so every family counts.
        gDomain.getDomain_Lookup().setDataQuery("SELECT max(Orden) FROM tm_Familias");
        // max(Orden) carries no alias in the SQL, so this field key is the only place the column
        // name Orden is given to the lookup.
        gDomain.getDomain_Lookup().AddFieldKey("Orden");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Same shape as DM_ORDEN_FAMILIAS, but over tm_Articulos. With articles ordered 4, 9 and 12
     * the single row holds 12, and with no articles it holds NULL. DM_NEXT_ORDEN_ARTICULOS runs
     * the same aggregate with the column aliased NEXT.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("SELECT max(Orden) FROM tm_Articulos");
        gDomain.getDomain_Lookup().AddFieldKey("Orden");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Static list of discount kinds with codes 1, 2 and 3, where 1 is the only entry flagged True.
     * Every static list in this class flags at most one entry True, and some flag none. The field
     * size of 20 is far wider than the one-character codes.
     */
    private static void Create_Domain_Tipo_Descuentos() {
        // Descuentos
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_DESCUENTO");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        // Every static list but DM_MEDIOS_IMPRESORA passes true here. That one is the exception,
        // and its labels are only digits.
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("1", "Porcentaje", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("2", "Importe con impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("3", "Importe sin impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_DESCUENTO");
        // Key and Value are the source names that every List lookup in this class uses. These
        // lookups run no query, so the names refer to the code and label pairs built by
        // CreateValue, not to table columns.
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Static list of ticket kinds N, B and A with no True entry. Five lists here flag nothing:
     * this one, DM_PRECIOLIBRE, DM_PRECIOLIBRE_NEVER, DM_ESTADO_DOCUMENTO and DM_MEDIOS_IMPRESORA.
     */
    private static void Create_Domain_Tipo_Ticket() {
        // Tipos de ticket
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_TICKET");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        // The codes are single letters, and not every one is the initial of its label: B stands
        // for Abonado and A for Abono, so code comparing stored values must use these letters.
        gDomain.getDomain_Lookup().CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("B", "Abonado", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("A", "Abono", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_TICKET");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Static list of puesto kinds with three-letter codes PTO, DEC and FLO, with PTO flagged True.
     * Three characters still fit the 20-character field, so longer codes than the usual single
     * letter are fine here.
     */
    private static void Create_Domain_Tipo_Puesto() {
        // Puestos
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_PUESTO");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("PTO", "Puesto", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("DEC", "Decoración", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("FLO", "Pavimento", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_PUESTO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Two-value list with S for Agrupable, flagged True, and N for No Agrupable. This S/N coding
     * matches DM_SINO and many other yes/no domains, while DM_MARCAJES and its kin store A/I
     * instead.
     */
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

    /**
     * Lookup over tm_Zonas on main, keyed by Codigo and shown by Nombre. It is sorted by Nombre,
     * so the user picks from names in alphabetical order while the field stores the code.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Zonas order by Nombre");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Lookup of every payment method in tm_MediosPago, with no filter on Tipo. The next two
     * builders narrow the same table using the Tipo letters that DM_TIPO_PAGO defines.
     */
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

    /**
     * Keeps only the methods whose Tipo is P, the code DM_TIPO_PAGO labels Propina. For example,
     * rows with Tipo C, T and P yield just the P row, still keyed by Codigo and sorted by name.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where Tipo = 'P' order by Nombre");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Leaves out Tipo P (Propina) and V (Vale) in DM_TIPO_PAGO terms. A method with Tipo C passes
     * both tests and is listed. A method with a NULL Tipo is also dropped, because in SQL NULL <>
     * 'P' is unknown rather than true.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where (Tipo <> 'P' and Tipo <> 'V') order by Nombre");

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Lookup over every article, whatever its Estado, returning the six named columns sorted by
     * Codigo. The key Codigo and the display Nombre are among them, and Familia, Tipo, Estado and
     * PerteneceA travel with each row.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre, Familia, Tipo, Estado, PerteneceA FROM tm_Articulos order by Codigo");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * A narrower article lookup that keeps only rows with Estado = 'A', selects just Codigo and
     * Nombre, and sorts by name. An article with any other Estado still appears in DM_ARTICULOS
     * but not here.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre FROM tm_Articulos where Estado = 'A' order by Nombre");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Joins each article to its family, so the stored key is the article code and the shown text
     * is the family name. Every column gets a quoted alias such as ACodigo or FNombre, because
     * both tables have Codigo and Nombre. The source key and display use those aliases. An article
     * whose Familia matches no family code drops out of the inner join.
     */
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
        // The %% marker sits between the join condition and ORDER BY, and this builder passes it
        // on unchanged inside the query text.
        gDomain.getDomain_Lookup().setDataQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" " +
                "from tm_Articulos A, tm_familias F where F.Codigo = A.Familia %% " +
                "order by A.Codigo");
        // The SQL key is qualified with the tm_Articulos alias A. A bare Codigo would be ambiguous
        // in this join, because tm_familias, aliased F, has a Codigo column too.
        gDomain.getDomain_Lookup().getLookupSQLKeys().add("A.Codigo");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Lookup over all of tm_Clientes, keyed by Codigo, shown by Nombre and kept in Codigo order
     * rather than name order. NEXT_CLIENTE reads the codes of the same table.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Clientes order by Codigo");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * The supplier counterpart of DM_NOMBRECLIENTES: every row of tm_Proveedores, in Codigo order,
     * with a field size of 100 and IsSubscripted turned off. NEXT_PROVEEDOR reads the codes of the
     * same table.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Proveedores order by Codigo");
        gDomain.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(gDomain);
    }

	/**
	 * Lookup over all families keyed by Codigo, in Codigo order. DM_FAMILIA reads the same table
	 * but sorts by Nombre, uses a field size of 60 and the no-argument constructor.
	 */
	private static void Create_Domain_Nombre_Familias() {

		gsDataDomain gDomain = new gsDataDomain(true);

		gDomain.setDomain_Id("DM_NOMBREFAMILIAS");
		// The enum types are imported directly, so these short names are the same constants as the
		// pEnum-qualified ones in the builders above, and either style builds the same domain.
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(100);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_NOMBREFAMILIAS");
		gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Familias order by Codigo");
		gDomain.setDomain_IsSubscripted(false);

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Selects only Codigo and Nombre for every user in ts_Usuarios, in Codigo order. DM_USUARIOS
	 * instead keeps only users with Estado = 'A' and sorts them by name.
	 */
	private static void Create_Domain_Nombre_Usuarios() {

		gsDataDomain gDomain = new gsDataDomain(true);

		gDomain.setDomain_Id("DM_NOMBREUSUARIOS");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(100);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_NOMBREUSUARIOS");
		gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		gDomain.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre FROM ts_Usuarios order by Codigo");
		gDomain.setDomain_IsSubscripted(false);

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Stock total per article on the main connection, with Numeric_3_Dec as the info kind. Rows of
	 * td_Stocks are joined to their article, kept only when ControlaStock is 'S', summed per
	 * article, keyed by Articulo and shown as SUMA. For example, rows of 5 and -2 units for one
	 * such article give a SUMA of 3. An article with ControlaStock 'N' yields no row at all.
	 */
	private static void Create_Domain_Stock_Articulo_Normal() {

		gsDataDomain gDomain = new gsDataDomain(true);

		gDomain.setDomain_Id("DM_STOCKNORMAL");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.Numeric_3_Dec);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(100);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_STOCKNORMAL");
		gDomain.getDomain_Lookup().setLookupSourceKey("Articulo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("SUMA");
		gDomain.getDomain_Lookup().setDataConnection("main");
		// The inner join also drops any stock row whose Articulo has no matching row in
		// tm_Articulos. The S tested in the WHERE clause is the True code of DM_CONTROLASTOCK.
		gDomain.getDomain_Lookup().setDataQuery(
				"SELECT td_Stocks.Articulo, SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks " +
						"INNER JOIN tm_Articulos ON td_Stocks.Articulo = tm_Articulos.Codigo " +
						"WHERE (tm_Articulos.ControlaStock = 'S') " +
						"GROUP BY td_Stocks.Articulo " +
						"ORDER BY td_Stocks.Articulo");
		gDomain.setDomain_IsSubscripted(false);

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * The same per-article sum, but run on the training connection and without the join. Every
	 * article with stock rows there is totalled, whatever its ControlaStock flag; for example,
	 * rows of 2, 2 and 1 units give a SUMA of 5.
	 */
	private static void Create_Domain_Stock_Articulo_Training() {

		gsDataDomain gDomain = new gsDataDomain(true);

		gDomain.setDomain_Id("DM_STOCKTRAINING");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.Numeric_3_Dec);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(100);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_STOCKTRAINING");
		gDomain.getDomain_Lookup().setLookupSourceKey("Articulo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("SUMA");
		gDomain.getDomain_Lookup().setDataConnection("training");
		gDomain.getDomain_Lookup().setDataQuery(
				"SELECT Articulo, sum(Unidades) \"SUMA\" FROM td_Stocks group by Articulo order by Articulo");
		gDomain.setDomain_IsSubscripted(false);

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Lookup of tariffs with Estado = 'A' only, in name order, keyed by Codigo. DM_TARIFAS_COMPRA
	 * and DM_TARIFAS_VENTA filter the same table by Tipo instead and do not test Estado.
	 */
	private static void Create_Domain_Tarifas() {

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_TARIFAS");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(60);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_TARIFAS");
		gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Static list with A flagged True. The codes are not initials of their labels, so code must
	 * compare the letters exactly as they are created below. This is one of four builders that
	 * call AttachBinding.
	 */
	private static void Create_Domain_Estado_Partes() {
		// Listado Estados de los partes
		// A "Cerrado"
		// P "Abierto"

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_ESTADO_PARTES");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		gDomain.setMustBeTranstated(true);
		gDomain.setDomain_FieldSize(20);
		gDomain.getDomain_Lookup()
				.CreateValue("A", "Cerrado", gsDataDomainLookUpValueStatEnum.True);
		gDomain.getDomain_Lookup()
				.CreateValue("P", "Abierto", gsDataDomainLookUpValueStatEnum.False);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		gDomain.getDomain_Lookup().setLookupName("DM_ESTADO_PARTES");
		gDomain.getDomain_Lookup().setLookupSourceKey("Key");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		// AttachBinding comes last, after the values, lookup kind, name and the key and display
		// sources are all in place. The other three builders that call it also call it last, just
		// before appending.
		gDomain.getDomain_Lookup().AttachBinding();

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Two-value list with P flagged True. In DM_TIPO_PAGO the same letter P means Propina, so a
	 * code only has meaning inside its own domain. Like DM_ESTADO_PARTES, this builder calls
	 * AttachBinding after the full setup.
	 */
	private static void Create_Domain_Tipo_Lineas_Partes() {
		// Tipos de lineas de los partes
		// P "Pago"
		// I "Ingreso"

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_TIPO_LINEA_PARTE");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		gDomain.setMustBeTranstated(true);
		gDomain.setDomain_FieldSize(20);
		gDomain.getDomain_Lookup().CreateValue("P", "Pago", gsDataDomainLookUpValueStatEnum.True);
		gDomain.getDomain_Lookup().CreateValue("I", "Ingreso", gsDataDomainLookUpValueStatEnum.False);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		gDomain.getDomain_Lookup().setLookupName("DM_TIPO_LINEA_PARTE");
		gDomain.getDomain_Lookup().setLookupSourceKey("Key");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		gDomain.getDomain_Lookup().AttachBinding();

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Distinct group names from tm_ArticulosPacks, aliased Nombre. A group has no separate code,
	 * so the name serves as both key and display. For example, three pack rows in group X collapse
	 * to one row X.
	 */
	private static void Create_Domain_Descripcion_Grupos() {

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_NOMBRES_GRUPOS");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(60);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_NOMBRES_GRUPOS");
		gDomain.getDomain_Lookup().setLookupSourceKey("Nombre");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		gDomain.getDomain_Lookup()
				.setDataQuery("SELECT distinct(Grupo) \"Nombre\" FROM tm_ArticulosPacks order by Grupo");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Distinct line names from td_LineasParte on main, in name order. Repeated descriptions
	 * collapse to one row, so the list offers each text once.
	 */
	private static void Create_Domain_Descripcion_Lineas_Partes() {

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_NOMBRESPARTES");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(60);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_NOMBRESPARTES");
		gDomain.getDomain_Lookup().setLookupSourceKey("Articulo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		gDomain.getDomain_Lookup()
				.setDataQuery("SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Runs the same distinct-name query on the training connection, so training part lines feed
	 * their own list and no main data mixes in. DM_STOCKTRAINING is the other builder on that
	 * connection.
	 */
	private static void Create_Domain_Descripcion_Lineas_Partes_Training() {
		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_NOMBRESPARTES_TRAINING");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(60);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_NOMBRESPARTES_TRAINING");
		gDomain.getDomain_Lookup().setLookupSourceKey("Articulo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("training");
		gDomain.getDomain_Lookup()
				.setDataQuery("SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Lookup over t0_Propiedades, keyed by Codigo and sorted by Nombre. NEXT_PROPIEDAD reads the
	 * codes of the same table.
	 */
	private static void Create_Domain_Propiedades() {

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_PROPIEDADES");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(60);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_PROPIEDADES");
		gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM t0_Propiedades order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Lists every row of t0_PropiedadesValores in name order. The query has no WHERE clause, so
	 * values of all properties appear together in one list.
	 */
	private static void Create_Domain_PropiedadesValores() {

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_PROPIEDADES_VALORES");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(60);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_PROPIEDADES_VALORES");
		gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM t0_PropiedadesValores order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Lookup over t0_Modificadores by name. The t0_ lookups for properties, modifiers, packs and
	 * diferenciaciones all share this Codigo and Nombre shape, each with a matching NEXT_ builder.
	 */
	private static void Create_Domain_Modificadores() {

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_MODIFICADORES");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(60);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_MODIFICADORES");
		gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM t0_Modificadores order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Lookup over t0_Packs, keyed by Codigo and in name order. NEXT_PACK and NEXT_PACKS_VALOR read
	 * codes from this table and its values table.
	 */
	private static void Create_Domain_Packs() {

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_PACKS");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(60);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_PACKS");
		gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM t0_Packs order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Lookup over tm_GruposProduccion on main, keyed by Codigo and sorted by Nombre.
	 * NEXT_GRUPOPRODUCCION reads the codes of the same table.
	 */
	private static void Create_Domain_GruposProduccion() {

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_GRUPOS_PRODUCCION");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(60);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_GRUPOS_PRODUCCION");
		gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_GruposProduccion order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Lookup over t0_Diferenciaciones by name. Three NEXT_ builders read the Codigo, PosCodigo and
	 * PosCodBarra columns of this same table.
	 */
	private static void Create_Domain_Diferenciaciones() {

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_DIFERENCIACIONES");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(60);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_DIFERENCIACIONES");
		gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM t0_Diferenciaciones order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	/**
	 * Three-way list with codes S, N and U and no True entry. DM_PRECIOLIBRE_NEVER offers only the
	 * N entry of this same coding, so any value chosen there is also valid here.
	 */
	private static void Create_Domain_PrecioLibre() {
		// Tipos Precio Libre
		// S Siempre
		// N Nunca
		// U Usuario

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_PRECIOLIBRE");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		gDomain.setMustBeTranstated(true);
		gDomain.setDomain_FieldSize(20);
		gDomain.getDomain_Lookup()
				.CreateValue("S", "Siempre", gsDataDomainLookUpValueStatEnum.False);
		gDomain.getDomain_Lookup()
				.CreateValue("N", "Nunca", gsDataDomainLookUpValueStatEnum.False);
		gDomain.getDomain_Lookup()
				.CreateValue("U", "Usuario", gsDataDomainLookUpValueStatEnum.False);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		gDomain.getDomain_Lookup().setLookupName("DM_PRECIOLIBRE");
		gDomain.getDomain_Lookup().setLookupSourceKey("Key");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

    /**
     * Single-entry list holding only N with the label Nunca, the same code and label as in
     * DM_PRECIOLIBRE. A field bound to this domain can offer just that one code.
     */
    private static void Create_Domain_PrecioLibreNever() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_PRECIOLIBRE_NEVER");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("N", "Nunca", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_PRECIOLIBRE_NEVER");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        // DomainCollection is statically imported from gsCommonDomains, so this call adds to the
        // same collection as the qualified calls in other builders.
        DomainCollection.add(gDomain);
    }

    /**
     * A/I coding with A flagged True. JSON_EXPORT_ESTADO, JSON_EXPORT_SFTP_ESTADO and
     * DM_GERMANWORKACT repeat these exact pairs, while DM_ACTIVO shows the same labels with S/N
     * codes.
     */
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

    /**
     * A/M list with A flagged True. DM_AUTOMANUAL and JSON_EXPORT_SFTP_MODO use the same codes and
     * labels.
     */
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

    /**
     * Three states A, C and D, with no True entry. Here A is labelled Normal, while in
     * DM_ESTADO_PARTES A is Cerrado, so the same letter means different things in the two domains.
     */
    private static void Create_Domain_EstadoDocumento() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_ESTADO_DOCUMENTO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Normal", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("C", "Cerrado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("D", "Descartado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_ESTADO_DOCUMENTO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        DomainCollection.add(gDomain);
    }

    /**
     * A field size of 1 matches the one-character codes, and 1 (Venta) is flagged True.
     * DM_TARIFAS_VENTA filters tm_Tarifas on Tipo = '1' and DM_TARIFAS_COMPRA on Tipo = '2', the
     * same two codes.
     */
    private static void Create_Domain_TipoTarifa() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_TARIFA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(1);
        gDomain.getDomain_Lookup().CreateValue("1", "Venta", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("2", "Compra", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_TARIFA");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        DomainCollection.add(gDomain);
    }

    /**
     * Lookup of every tax in tm_Impuestos, keyed by Codigo and shown by name, with tm_Impuestos
     * also recorded as the lookup's table name. DM_IMPUESTOS_FINALES reads the same table with a
     * filter.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Impuestos order by Nombre");
        gDomain.getDomain_Lookup().setTableName("tm_Impuestos");
        DomainCollection.add(gDomain);
    }

    /**
     * The first NEXT_ domain. Its query returns every Codigo of t0_IdiomasTextos under the alias
     * NEXT, which is the display source, and the source key is left empty. The builder only
     * supplies the existing codes. Like NEXT_CLIENTE and NEXT_PROVEEDOR, it sets no table name.
     */
    private static void Create_Domain_Next_Idioma() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_IDIOMA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_IDIOMA");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        // The quoted alias makes the result column exactly NEXT, matching the display source
        // letter for letter, as every NEXT_ query here does.
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_IdiomasTextos");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every customer code in tm_Clientes under NEXT. There is no WHERE clause or ORDER BY,
     * so all rows come back in whatever order the database returns them.
     */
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

    /**
     * Returns every supplier code under NEXT, shaped like NEXT_CLIENTE, and it also sets no table
     * name.
     */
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

    /**
     * Returns the codes of all tariffs under NEXT, with no filter on Estado or Tipo, unlike
     * DM_TARIFAS and its two Tipo variants.
     */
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

    /**
     * Returns every zone code from tm_Zonas under NEXT, the same table DM_ZONAS lists by name.
     */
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

    /**
     * Returns every discount code from tm_Descuentos under NEXT, the table DM_DESCUENTOS lists by
     * name.
     */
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

    /**
     * Unlike the other NEXT_ queries, this one also returns Zona_Codigo before the NEXT column, so
     * each consumption point code arrives together with its zone code in the same row.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("select Zona_Codigo, Codigo \"NEXT\" from tm_PuestosConsumo");
        gDomain.getDomain_Lookup().setTableName("tm_Clientes");
        DomainCollection.add(gDomain);
    }

    /**
     * The NEXT form of DM_ORDEN_FAMILIAS: the same max(Orden) aggregate, aliased NEXT, read
     * through the NEXT display with an empty key, and with tm_Familias as the table name. Orders
     * 2, 5 and 9 give one row holding 9, and an empty table gives one NULL row.
     */
    private static void Create_Domain_Next_Orden_Familias() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_NEXT_ORDEN_FAMILIAS");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.Autoinc);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_NEXT_ORDEN_FAMILIAS");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("SELECT max(Orden) \"NEXT\" FROM tm_Familias");
        gDomain.getDomain_Lookup().setTableName("tm_Familias");
        DomainCollection.add(gDomain);
    }

    /**
     * The articles counterpart of DM_NEXT_ORDEN_FAMILIAS: one Autoinc row with the highest Orden
     * of tm_Articulos under NEXT. For example, 1, 4 and 6 give 6.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("SELECT max(Orden) \"NEXT\" FROM tm_Articulos");
        gDomain.getDomain_Lookup().setTableName("tm_Articulos");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every family code of tm_Familias under NEXT, with tm_Familias as the table name.
     */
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

    /**
     * Returns only the codes of articles with nothing in PerteneceA. The IS NULL test and the = ''
     * test together cover both ways an empty value can be stored. An article whose PerteneceA
     * holds any code is left out.
     */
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
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Articulos where (PerteneceA is null or PerteneceA = '')");
        gDomain.getDomain_Lookup().setTableName("tm_Articulos");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every payment method code of tm_MediosPago under NEXT, with no Tipo filter, unlike
     * the two filtered MediosPago lookups.
     */
    private static void Create_Domain_Next_Medio() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_MEDIO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_MEDIO");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_MediosPago");
        gDomain.getDomain_Lookup().setTableName("tm_MediosPago");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every tax code of tm_Impuestos under NEXT, including taxes of kind G that
     * DM_IMPUESTOS_FINALES excludes.
     */
    private static void Create_Domain_Next_Impuesto() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_IMPUESTO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_IMPUESTO");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Impuestos");
        gDomain.getDomain_Lookup().setTableName("tm_Impuestos");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns the codes of all users in ts_Usuarios under NEXT, whatever their Estado, unlike
     * DM_USUARIOS, which keeps only Estado = 'A'.
     */
    private static void Create_Domain_Next_Usuario() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_USUARIO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_USUARIO");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from ts_Usuarios");
        gDomain.getDomain_Lookup().setTableName("ts_Usuarios");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every currency code of tm_Divisas under NEXT, the table DM_DIVISAS lists by name.
     */
    private static void Create_Domain_Next_Divisa() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_DIVISA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_DIVISA");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Divisas");
        gDomain.getDomain_Lookup().setTableName("tm_Divisas");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns the Codigo column of t0_Diferenciaciones under NEXT. The next two builders read
     * PosCodigo and PosCodBarra from the same table, so three domains share it.
     */
    private static void Create_Domain_Next_Diferenciacion() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_DIFERENCIACION");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_DIFERENCIACION");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_Diferenciaciones");
        gDomain.getDomain_Lookup().setTableName("t0_Diferenciaciones");
        DomainCollection.add(gDomain);
    }

    /**
     * Reads the PosCodigo column instead of Codigo, aliased NEXT, so the display source keeps the
     * same name as in every other NEXT_ domain.
     */
    private static void Create_Domain_Next_Diferenciacion_PosCodigo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_DIFERENCIACION_POSCODIGO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_DIFERENCIACION_POSCODIGO");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select PosCodigo \"NEXT\" from t0_Diferenciaciones");
        gDomain.getDomain_Lookup().setTableName("t0_Diferenciaciones");
        DomainCollection.add(gDomain);
    }

    /**
     * Reads the PosCodBarra column of t0_Diferenciaciones under the NEXT alias. Only the column
     * name inside the SQL has to exist in the table.
     */
    private static void Create_Domain_Next_Diferenciacion_PosCodigoBarra() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_DIFERENCIACION_POSCODIGOBARRA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_DIFERENCIACION_POSCODIGOBARRA");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select PosCodBarra \"NEXT\" from t0_Diferenciaciones");
        gDomain.getDomain_Lookup().setTableName("t0_Diferenciaciones");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every code of t0_DiferenciacionesValores under NEXT, across all diferenciaciones,
     * since the query has no filter.
     */
    private static void Create_Domain_Next_Diferenciaciones_Valor() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_DIFERENCIACIONES_VALOR");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_DIFERENCIACIONES_VALOR");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_DiferenciacionesValores");
        gDomain.getDomain_Lookup().setTableName("t0_DiferenciacionesValores");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every code of tm_GruposProduccion under NEXT, the table DM_GRUPOS_PRODUCCION lists
     * by name.
     */
    private static void Create_Domain_Next_GrupoProduccion() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_GRUPOPRODUCCION");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_GRUPOPRODUCCION");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_GruposProduccion");
        gDomain.getDomain_Lookup().setTableName("tm_GruposProduccion");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every code of t0_Modificadores under NEXT, the table DM_MODIFICADORES lists.
     */
    private static void Create_Domain_Next_Modificador() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_MODIFICADOR");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_MODIFICADOR");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_Modificadores");
        gDomain.getDomain_Lookup().setTableName("t0_Modificadores");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every code of t0_ModificadoresValores under NEXT, with no filter by modifier.
     */
    private static void Create_Domain_Next_Modificadores_Valor() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_MODIFICADORES_VALOR");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_MODIFICADORES_VALOR");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_ModificadoresValores");
        gDomain.getDomain_Lookup().setTableName("t0_ModificadoresValores");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every code of t0_Packs under NEXT, the table DM_PACKS lists by name.
     */
    private static void Create_Domain_Next_Pack() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_PACK");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_PACK");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_Packs");
        gDomain.getDomain_Lookup().setTableName("t0_Packs");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every code of t0_PacksValores under NEXT, across all packs.
     */
    private static void Create_Domain_Next_Packs_Valor() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_PACKS_VALOR");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_PACKS_VALOR");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_PacksValores");
        gDomain.getDomain_Lookup().setTableName("t0_PacksValores");
        DomainCollection.add(gDomain);
    }

    /**
     * Returns every code of t0_Propiedades under NEXT, the table DM_PROPIEDADES lists by name.
     */
    private static void Create_Domain_Next_Propiedad() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_PROPIEDAD");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_PROPIEDAD");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_Propiedades");
        gDomain.getDomain_Lookup().setTableName("t0_Propiedades");
        DomainCollection.add(gDomain);
    }

    /**
     * The last NEXT_ builder: every code of t0_PropiedadesValores under NEXT, the table
     * DM_PROPIEDADES_VALORES lists.
     */
    private static void Create_Domain_Next_Propiedades_Valor() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("NEXT_PROPIEDADES_VALOR");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("NEXT_PROPIEDADES_VALOR");
        gDomain.getDomain_Lookup().setLookupSourceKey("");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_PropiedadesValores");
        gDomain.getDomain_Lookup().setTableName("t0_PropiedadesValores");
        DomainCollection.add(gDomain);
    }

    /**
     * A/I list for kitchen printer 3, with A flagged True. DM_COCINA3 to DM_COCINA6 differ only in
     * the printer number, and DM_COCINA1 and DM_COCINA2, declared later, have the same shape.
     */
    private static void Create_Domain_Cocina3() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_COCINA3");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 3", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 3", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_COCINA3");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * A/I list for kitchen printer 4, with A flagged True, built exactly like DM_COCINA3 apart
     * from the number in its id and labels.
     */
    private static void Create_Domain_Cocina4() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_COCINA4");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 4", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 4", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_COCINA4");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * A/I list for kitchen printer 5, with A flagged True and the same shape as the other
     * DM_COCINA domains.
     */
    private static void Create_Domain_Cocina5() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_COCINA5");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 5", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 5", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_COCINA5");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * A/I list for kitchen printer 6, the last of the numbered kitchen printer domains registered
     * in this run of builders.
     */
    private static void Create_Domain_Cocina6() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_COCINA6");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 6", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 6", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_COCINA6");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * S/N flag with S flagged True. DM_STOCKNORMAL sums stock only for articles whose
     * ControlaStock column holds S, this domain's True code.
     */
    private static void Create_Domain_ControlaStock() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_CONTROLASTOCK");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Controla Stock", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No Controla Stock", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_CONTROLASTOCK");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * Ten codes, 0 to 9, shown as two-digit labels 00 to 09, with no entry flagged True. It is the
     * only static list built with translation set to false, and its labels are only digits.
     */
    private static void Create_Domain_MediosImpresora() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_MEDIOS_IMPRESORA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(false);
        gDomain.setDomain_FieldSize(20);
        // For example, code 5 is stored as the single character 5 and shown as 05. The codes stay
        // one character wide, well inside the 20-character field.
        gDomain.getDomain_Lookup().CreateValue("0", "00", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("1", "01", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("2", "02", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("3", "03", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("4", "04", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("5", "05", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("6", "06", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("7", "07", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("8", "08", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("9", "09", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_MEDIOS_IMPRESORA");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * S/N list with S, Permite Devolución, flagged True, following the common S/N coding of
     * DM_SINO.
     */
    private static void Create_Domain_Devolucion() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_DEVOLUCION");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Permite Devolución", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No Permite Devolución", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_DEVOLUCION");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * S/N list with S flagged True, the same shape as DM_FUERZASUPLEMENTOS, which follows it.
     */
    private static void Create_Domain_FuerzaModificadores() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_FUERZAMODIFICADORES");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Forzar Modificadores", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No Forzar Modificadores", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_FUERZAMODIFICADORES");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * S/N list with S flagged True, paired with DM_FUERZAMODIFICADORES and differing from it only
     * in id and labels.
     */
    private static void Create_Domain_FuerzaSuplementos() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_FUERZASUPLEMENTOS");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Forzar Suplementos", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No Forzar Suplementos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_FUERZASUPLEMENTOS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * Chooses between tax 1 and tax 2, with codes 1 and 2 and code 1 flagged True. It calls
     * AttachBinding last, as DM_ESTADO_PARTES, DM_TIPO_LINEA_PARTE and DM_DEMO do.
     */
    private static void Create_Domain_Iva_Tarifas() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_IVA_TARIFAS");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("1", "Impuesto 1", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("2", "Impuesto 2", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_IVA_TARIFAS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gDomain.getDomain_Lookup().AttachBinding();
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * L (Licenciado, flagged True) or D (Demo), in a field of size 1. DM_TIPO_TARIFA is the only
     * other static list narrower than 20. This is the last of the four builders that call
     * AttachBinding.
     */
    private static void Create_Domain_Demo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_DEMO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(1);
        gDomain.getDomain_Lookup().CreateValue("L", "Licenciado", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("D", "Demo", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_DEMO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gDomain.getDomain_Lookup().AttachBinding();
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * Codes 1, 2 and 3, with 1 flagged True. The SinRecargo variant below keeps only 1 and 2, so a
     * stored 3 is valid here but has no entry there.
     */
    private static void Create_Domain_TipoImpuestoEntidades_ConRecargo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_IMPUESTO_ENT_CONRECARGO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("1", "Aplicar impuestos", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("2", "Exento impuestos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("3", "Impuestos y recargos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_ENT_CONRECARGO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * The two-entry subset of DM_TIPO_IMPUESTO_ENT_CONRECARGO: the same codes 1 and 2 with the
     * same labels, and no code 3.
     */
    private static void Create_Domain_TipoImpuestoEntidades_SinRecargo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_IMPUESTO_ENT_SINRECARGO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("1", "Aplicar impuestos", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("2", "Exento impuestos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_ENT_SINRECARGO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * S/N list with S flagged True. It uses the same letters as DM_SINO, but its labels name the
     * two tax modes of a tariff.
     */
    private static void Create_Domain_Tarifa_Impuesto_Incluido() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TARIFA_IMPUESTO_INCLUIDO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Impuestos incluidos", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "Impuestos añadidos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TARIFA_IMPUESTO_INCLUIDO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * Single-entry list: only code B, Misma base, exists, and it is flagged True, so a field bound
     * to it can hold just that code.
     */
    private static void Create_Domain_ImpuestosCalculo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_IMPUESTO_CALCULO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("B", "Misma base", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_CALCULO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * P is flagged True and T is not. Both codes are one letter in a 20-character field, as in the
     * other lists.
     */
    private static void Create_Domain_DallasBehavior() {
        // What a key (Dallas) read does on the sales screen: P parks the receipt, T opens the fast
        // payment (cCommon reads CAJA/DALLASBEHAVIOR).
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_DALLASBEHAVIOR");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("P", "Aparcar ticket", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("T", "Cobrar ticket", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_DALLASBEHAVIOR");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    // Domains the forms and parameter pages name.

    private static void Create_Domain_Abrir() {
        // A/I codes shown as Si and No, with A flagged True. DM_DUPLICAR uses the same pairs,
        // while DM_SINO stores the same answers as S/N, so stored values do not carry over between
        // them.
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_ABRIR");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Si", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "No", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_ABRIR");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S/N list with S, Abrir cajón, flagged True, the common S/N coding.
     */
    private static void Create_Domain_AbrirCajon() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_ABRIR_CAJON");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Abrir cajón", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No abrir cajón", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_ABRIR_CAJON");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S/N list labelled Activado and Desactivado. DM_MARCAJES shows the same labels but stores
     * A/I, so values cannot be copied between fields of the two domains unchanged.
     */
    private static void Create_Domain_Activo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_ACTIVO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Activado", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "Desactivado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_ACTIVO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S stores Derecha and N stores Izquierda, with S flagged True. The field keeps a yes/no
     * letter while the label names the side.
     */
    private static void Create_Domain_AlineacionDivisa() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_ALINEACION_DIVISA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Derecha", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "Izquierda", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_ALINEACION_DIVISA");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * A/M list with A flagged True, the same codes and labels as DM_CIERREZ and
     * JSON_EXPORT_SFTP_MODO.
     */
    private static void Create_Domain_AutoManual() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_AUTOMANUAL");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Automático", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("M", "Manual", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_AUTOMANUAL");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * A/I list with A flagged True. Like the other JSON_EXPORT_ ids it carries no DM_ prefix, and
     * its lookup name repeats that id.
     */
    private static void Create_Domain_Json_Export_Estado() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("JSON_EXPORT_ESTADO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Activado", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Desactivado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("JSON_EXPORT_ESTADO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        DomainCollection.add(gDomain);
    }

    /**
     * The same A/I pairs as JSON_EXPORT_ESTADO, kept as a separate domain with its own id.
     */
    private static void Create_Domain_Json_Export_Sftp_Estado() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("JSON_EXPORT_SFTP_ESTADO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Activado", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Desactivado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("JSON_EXPORT_SFTP_ESTADO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        DomainCollection.add(gDomain);
    }

    /**
     * A/M list with A flagged True, matching DM_AUTOMANUAL code for code.
     */
    private static void Create_Domain_Json_Export_Sftp_Modo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("JSON_EXPORT_SFTP_MODO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Automático", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("M", "Manual", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("JSON_EXPORT_SFTP_MODO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        DomainCollection.add(gDomain);
    }

    /**
     * S/N list with S, Usa balanza, flagged True.
     */
    private static void Create_Domain_BalanzaArticulo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_BALANZA_ARTICULO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Usa balanza", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No usa balanza", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_BALANZA_ARTICULO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * D shows Con impuestos and A shows Sin impuestos, with D flagged True. The letters are not
     * initials of the labels, so code must test D and A as written.
     */
    private static void Create_Domain_CalculoTips() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_CALCULO_TIPS");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("D", "Con impuestos", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("A", "Sin impuestos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_CALCULO_TIPS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * A/I list for kitchen printer 1, with A flagged True, the same shape as DM_COCINA3 to
     * DM_COCINA6.
     */
    private static void Create_Domain_Cocina1() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_COCINA1");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 1", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 1", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_COCINA1");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * A/I list for kitchen printer 2, with A flagged True, completing the six kitchen printer
     * domains.
     */
    private static void Create_Domain_Cocina2() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_COCINA2");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 2", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 2", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_COCINA2");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Four codes: N (off, flagged True), S for tickets and proformas, T for tickets only and P for
     * proformas only. S covers both cases that T and P each cover alone.
     */
    private static void Create_Domain_CodBarrImporte() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_CODBARRIMPORTE");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("N", "No", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("S", "Tickets y proformas", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("T", "Solo tickets", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("P", "Solo proformas", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_CODBARRIMPORTE");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * A/I pairs labelled Si and No, with A flagged True, identical to DM_ABRIR apart from the id.
     */
    private static void Create_Domain_Duplicar() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_DUPLICAR");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Si", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "No", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_DUPLICAR");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * A/I coding for visibility. DM_VISIBLE shows the same labels with S/N codes, so a family
     * field and a DM_VISIBLE field store different letters for Visible.
     */
    private static void Create_Domain_FamiliaVisible() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_FAMILIAVISIBLE");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Visible", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "No visible", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_FAMILIAVISIBLE");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S/N list with S, Favorito, flagged True.
     */
    private static void Create_Domain_Favorito() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_FAVORITO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Favorito", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No favorito", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_FAVORITO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * A/I list with A flagged True, the same pairs as DM_MARCAJES and the JSON_EXPORT_ states.
     */
    private static void Create_Domain_GermanWorkAct() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_GERMANWORKACT");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Activado", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Desactivado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_GERMANWORKACT");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S/N list with S, Imprimir, flagged True.
     */
    private static void Create_Domain_ImprimirTicket() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_IMPRIMIR_TICKET");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Imprimir", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No imprimir", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_IMPRIMIR_TICKET");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * F (Completo, flagged True) or D (Dos dígitos). Neither letter is a code shared with the S/N
     * or A/I lists.
     */
    private static void Create_Domain_KitchenOrderLength() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_KITCHENORDERLENGTH");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("F", "Completo", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("D", "Dos dígitos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_KITCHENORDERLENGTH");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * R (Diestro, flagged True) or L (Zurdo). The stored letters differ from the initials of the
     * labels.
     */
    private static void Create_Domain_ManoUsuario() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_MANO_USUARIO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("R", "Diestro", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("L", "Zurdo", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_MANO_USUARIO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * N (No) is flagged True. The other codes are the digit 0, labelled Código numérico, and A,
     * labelled Nombre, so this list mixes a digit key with letter keys.
     */
    private static void Create_Domain_NamedTenderedReceipt() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_NAMEDTENDEREDRECEIPT");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("N", "No", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("0", "Código numérico", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("A", "Nombre", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_NAMEDTENDEREDRECEIPT");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * N (Normal, flagged True) or A (Administrador).
     */
    private static void Create_Domain_PerfilUsuario() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_PERFIL_USUARIO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("N", "Normal", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("A", "Administrador", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_PERFIL_USUARIO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S, N, and T for Solo mesas, with S flagged True. DM_SINOMESAS uses S, not T, for its own
     * Solo mesas entry.
     */
    private static void Create_Domain_PostAuthSelector() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_POSTAUTH_SELECTOR");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Si", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("T", "Solo mesas", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_POSTAUTH_SELECTOR");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S/N list with S flagged True, the same pairs as DM_SINO under a different id.
     */
    private static void Create_Domain_PrintVoucherSelector() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_PRINTVOUCHER_SELECTOR");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Si", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_PRINTVOUCHER_SELECTOR");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S/N list with S, Con recargo, flagged True.
     */
    private static void Create_Domain_Recargo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_RECARGO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Con recargo", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "Sin recargo", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_RECARGO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * N (No) is flagged True, A is Siempre, and C is every case except the fast payment. Three
     * codes fit in the same 20-character field.
     */
    private static void Create_Domain_ShowLastReceiptPayment() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_SHOWLASTRECEIPTPAYMENT");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("N", "No", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("A", "Siempre", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("C", "Salvo en el cobro rápido", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_SHOWLASTRECEIPTPAYMENT");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * The plain S/N answer list, with S flagged True. Many flags in this class reuse this S/N
     * coding with their own labels.
     */
    private static void Create_Domain_SiNo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_SINO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Si", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_SINO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S means only table sales and N means all sales, with S flagged True.
     */
    private static void Create_Domain_SiNoMesas() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_SINOMESAS");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Solo mesas", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "Todas las ventas", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_SINOMESAS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * E for cash, flagged True, and T for card. DM_TIPO_PAGO codes cash as C, so the two lists
     * share the letter for card but not for cash.
     */
    private static void Create_Domain_TipoCobroRapido() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPOCOBRORAPIDO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("E", "Efectivo", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("T", "Tarjeta", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPOCOBRORAPIDO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * D (Detallada, flagged True) or R (Resumida).
     */
    private static void Create_Domain_TipoImpresionTicketCocina() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPOIMPRESIONTICKETCOCINA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("D", "Detallada", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("R", "Resumida", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPOIMPRESIONTICKETCOCINA");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * P (Pendiente, flagged True), D (Completada) or T (Todas). T covers both other cases.
     */
    private static void Create_Domain_TipoPostAuth() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPOPOSTAUTH");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("P", "Pendiente", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("D", "Completada", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("T", "Todas", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPOPOSTAUTH");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S (Pendiente, flagged True) or D (Completada). DM_TIPOPOSTAUTH codes Pendiente as P, so the
     * two domains store different letters for the pending case.
     */
    private static void Create_Domain_TipoStatusPostAuth() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPOSTATUSPOSTAUTH");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Pendiente", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("D", "Completada", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPOSTATUSPOSTAUTH");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * P (Por puesto, flagged True) or A (Agrupado).
     */
    private static void Create_Domain_TipoTicketCocina() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPOTICKETCOCINA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("P", "Por puesto", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("A", "Agrupado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPOTICKETCOCINA");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * N (Normal, flagged True) or T (Formación). DM_TIPO_ACCESO_NO_TRAINING, next, drops the T
     * entry.
     */
    private static void Create_Domain_TipoAcceso() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_ACCESO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("N", "Normal", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("T", "Formación", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_ACCESO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * The one-entry subset of DM_TIPO_ACCESO: only N (Normal), with the same code and label, so it
     * never offers T.
     */
    private static void Create_Domain_TipoAccesoNoTraining() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_ACCESO_NO_TRAINING");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("N", "Normal", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_ACCESO_NO_TRAINING");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Codes 1 (Artículo, flagged True), 2 (Pack) and 3 (Suplemento).
     */
    private static void Create_Domain_TipoArticulo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_ARTICULO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("1", "Artículo", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("2", "Pack", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("3", "Suplemento", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_ARTICULO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_TipoImpuesto() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_IMPUESTO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("N", "Normal", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("F", "Fiche repas", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("I", "Incluido", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("G", "Grupo", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Six codes, with C flagged True. P and V are the letters the MediosPago builders test against
     * tm_MediosPago.Tipo, and T here matches the card code of DM_TIPOCOBRORAPIDO.
     */
    private static void Create_Domain_TipoPago() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_PAGO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("C", "Efectivo", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("T", "Tarjeta", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("V", "Vale", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("R", "Ticket restaurante", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("P", "Propina", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("A", "Aplazado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_PAGO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * U (Unidades) is flagged True. P stores Kilos and V stores Litros, so those two letters are
     * not initials of their labels; M and T are.
     */
    private static void Create_Domain_Unidades() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_UNIDADES");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("U", "Unidades", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("P", "Kilos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("V", "Litros", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("M", "Metros", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("T", "Tiempo", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_UNIDADES");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S (Cabecera libre, flagged True) or N (Cabecera de empresa).
     */
    private static void Create_Domain_UsaCabeceraLibre() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_USACABECERALIBRE");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Cabecera libre", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "Cabecera de empresa", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_USACABECERALIBRE");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S/N list labelled Visible and No visible, with S flagged True. DM_FAMILIAVISIBLE shows the
     * same labels with A/I codes.
     */
    private static void Create_Domain_Visible() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_VISIBLE");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Visible", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No visible", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_VISIBLE");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * S (Enviado, flagged True) or N (No enviado).
     */
    private static void Create_Domain_ZEmailEnviado() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_ZEMAIL_ENVIADO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Enviado", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No enviado", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_ZEMAIL_ENVIADO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Lookup over tm_Descuentos in name order, keyed by Codigo, with IsSubscripted turned off.
     * NEXT_DESCUENTO reads the codes of the same table.
     */
    private static void Create_Domain_Descuentos() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_DESCUENTOS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_DESCUENTOS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Descuentos order by Nombre");
        gDomain.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Lookup over tm_Divisas in name order, keyed by Codigo. NEXT_DIVISA reads the codes of the
     * same table.
     */
    private static void Create_Domain_Divisas() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_DIVISAS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_DIVISAS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Divisas order by Nombre");
        gDomain.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Lookup over tm_Familias sorted by Nombre. DM_NOMBREFAMILIAS reads the same table in Codigo
     * order with a field size of 100.
     */
    private static void Create_Domain_Familia() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_FAMILIA");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_FAMILIA");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Familias order by Nombre");
        gDomain.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * The only domain on the language connection. Its columns do not follow the Codigo and Nombre
     * convention: LanguageId is the key and Name is both the display and the sort column.
     */
    private static void Create_Domain_IdiomasParametros() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_IDIOMAS_PARAMETROS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_IDIOMAS_PARAMETROS");
        gDomain.getDomain_Lookup().setLookupSourceKey("LanguageId");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Name");
        gDomain.getDomain_Lookup().setDataConnection("language");
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM Idiomas order by Name");
        gDomain.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    private static void Create_Domain_ImpuestosFinales() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_IMPUESTOS_FINALES");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_IMPUESTOS_FINALES");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Impuestos where TIPO_IMPUESTO is null or TIPO_IMPUESTO <> 'G' order by Codigo");
        gDomain.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Keeps the tariffs with Tipo = '2', the Compra code of DM_TIPO_TARIFA, whatever their Estado.
     * They are keyed by Codigo and in name order.
     */
    private static void Create_Domain_TarifasCompra() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TARIFAS_COMPRA");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_TARIFAS_COMPRA");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Tarifas where Tipo = '2' order by Nombre");
        gDomain.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Keeps the tariffs with Tipo = '1', the Venta code of DM_TIPO_TARIFA, flagged True there.
     * Estado is not tested, unlike in DM_TARIFAS.
     */
    private static void Create_Domain_TarifasVenta() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TARIFAS_VENTA");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_TARIFAS_VENTA");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Tarifas where Tipo = '1' order by Nombre");
        gDomain.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * Lists only users with Estado = 'A', sorted by name. DM_NOMBREUSUARIOS and NEXT_USUARIO read
     * every row of ts_Usuarios instead.
     */
    private static void Create_Domain_Usuarios() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_USUARIOS");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gDomain.setDomain_FieldSize(60);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gDomain.getDomain_Lookup().setLookupName("DM_USUARIOS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gDomain.getDomain_Lookup().setDataConnection("main");
        gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM ts_Usuarios where Estado = 'A' order by Nombre");
        gDomain.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * An AsIs domain with no lookup. Only the id, alignment, String info kind and a size of 100
     * are set.
     */
    private static void Create_Domain_Nombre_100() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_NOMBRE_100");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        gDomain.setDomain_FieldSize(100);
        gsCommonDomains.DomainCollection.add(gDomain);
    }

    /**
     * The last domain registered: AsIs text with a size of 60 and no lookup, otherwise the same as
     * DM_NOMBRE_100.
     */
    private static void Create_Domain_String_60() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_STRING_60");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        gDomain.setDomain_FieldSize(60);
        gsCommonDomains.DomainCollection.add(gDomain);
    }
}
