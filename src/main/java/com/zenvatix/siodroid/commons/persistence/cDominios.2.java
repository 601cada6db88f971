package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum.DataDomainAlign;
import com.zenvatix.siobase.common.pEnum.DataDomainInfoKind;
import com.zenvatix.siobase.common.pEnum.DataDomainKind;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

/*
 * Private static helpers that each build one data domain (lookup or static list)
 * and register it in gsCommonDomains.DomainCollection.
 */
public class cDominios {

	private static void Create_Domain_Nombre_Familias() {

		// Only the first four builders use gsDataDomain(true) together with an explicit
		// setDomain_IsSubscripted(false). The rest use the no-argument constructor.
		gsDataDomain gDomain = new gsDataDomain(true);

		gDomain.setDomain_Id("DM_NOMBREFAMILIAS");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(100);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		// The lookup name is kept equal to the domain id, here and in every other builder in this
		// class.
		gDomain.getDomain_Lookup().setLookupName("DM_NOMBREFAMILIAS");
		gDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		// SELECT * relies on tm_Familias having the Codigo and Nombre columns named above as key
		// and display.
		gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Familias order by Codigo");
		gDomain.setDomain_IsSubscripted(false);

		gsCommonDomains.DomainCollection.add(gDomain);
	}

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
		// Columns are listed by name here; they must keep the names used as key and display above.
		gDomain.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre FROM ts_Usuarios order by Codigo");
		gDomain.setDomain_IsSubscripted(false);

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	private static void Create_Domain_Stock_Articulo_Normal() {

		gsDataDomain gDomain = new gsDataDomain(true);

		gDomain.setDomain_Id("DM_STOCKNORMAL");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		// Numeric_3_Dec rather than String, since the displayed column is a summed quantity, not a
		// name.
		gDomain.setDomain_InfoKind(DataDomainInfoKind.Numeric_3_Dec);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(100);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_STOCKNORMAL");
		gDomain.getDomain_Lookup().setLookupSourceKey("Articulo");
		// "SUMA" must match the alias given to the sum in the query below.
		gDomain.getDomain_Lookup().setLookupSourceDisplay("SUMA");
		gDomain.getDomain_Lookup().setDataConnection("main");
		// Sums Unidades per article, only for articles whose ControlaStock is 'S'. The inner join
		// drops stock rows whose article is not in tm_Articulos, and an article with no td_Stocks
		// rows gets no entry. For rows (A1, 5) and (A1, -2), the lookup yields A1 -> 3.
		gDomain.getDomain_Lookup().setDataQuery(
				"SELECT td_Stocks.Articulo, SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks " +
						"INNER JOIN tm_Articulos ON td_Stocks.Articulo = tm_Articulos.Codigo " +
						"WHERE (tm_Articulos.ControlaStock = 'S') " +
						"GROUP BY td_Stocks.Articulo " +
						"ORDER BY td_Stocks.Articulo");
		gDomain.setDomain_IsSubscripted(false);

		gsCommonDomains.DomainCollection.add(gDomain);
	}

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
		// Unlike DM_STOCKNORMAL, this reads the "training" connection and has no join with
		// tm_Articulos. Stock is summed for every article, whether or not it controls stock.
		gDomain.getDomain_Lookup().setDataQuery(
				"SELECT Articulo, sum(Unidades) \"SUMA\" FROM td_Stocks group by Articulo order by Articulo");
		gDomain.setDomain_IsSubscripted(false);

		gsCommonDomains.DomainCollection.add(gDomain);
	}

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
		// Only rates with Estado 'A' are offered. They are ordered by name rather than by code.
		gDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	private static void Create_Domain_Estado_Partes() {
		// Listado Estados de los partes
		// A "Cerrado"
		// P "Abierto"

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_ESTADO_PARTES");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		// The static lists in this class set this; the database lookups do not.
		gDomain.setMustBeTranstated(true);
		gDomain.setDomain_FieldSize(20);
		// CreateValue takes the key first, then the display text. These are what the "Key" and
		// "Value" source columns set below refer to.
		gDomain.getDomain_Lookup()
				.CreateValue("A", "Cerrado", gsDataDomainLookUpValueStatEnum.True);
		gDomain.getDomain_Lookup()
				.CreateValue("P", "Abierto", gsDataDomainLookUpValueStatEnum.False);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		gDomain.getDomain_Lookup().setLookupName("DM_ESTADO_PARTES");
		gDomain.getDomain_Lookup().setLookupSourceKey("Key");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		// Runs after the values and the Key/Value source columns are set, so new CreateValue calls
		// belong above it.
		gDomain.getDomain_Lookup().AttachBinding();

		gsCommonDomains.DomainCollection.add(gDomain);
	}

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
		// The first value carries the True stat and the second False, the same pattern as
		// DM_ESTADO_PARTES.
		gDomain.getDomain_Lookup().CreateValue("P", "Pago", gsDataDomainLookUpValueStatEnum.True);
		gDomain.getDomain_Lookup().CreateValue("I", "Ingreso", gsDataDomainLookUpValueStatEnum.False);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		gDomain.getDomain_Lookup().setLookupName("DM_TIPO_LINEA_PARTE");
		gDomain.getDomain_Lookup().setLookupSourceKey("Key");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		gDomain.getDomain_Lookup().AttachBinding();

		gsCommonDomains.DomainCollection.add(gDomain);
	}

	private static void Create_Domain_Descripcion_Grupos() {

		gsDataDomain gDomain = new gsDataDomain();

		gDomain.setDomain_Id("DM_NOMBRES_GRUPOS");
		gDomain.setDomain_Align(DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		gDomain.setDomain_Kind(DataDomainKind.LookupData);
		gDomain.setDomain_FieldSize(60);
		gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		gDomain.getDomain_Lookup().setLookupName("DM_NOMBRES_GRUPOS");
		// Key and display are the same column, so the value kept is the group name itself, not a
		// code.
		gDomain.getDomain_Lookup().setLookupSourceKey("Nombre");
		gDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		gDomain.getDomain_Lookup().setDataConnection("main");
		// distinct collapses repeated Grupo values into one entry each. The alias "Nombre" is the
		// column that both the key and display above refer to.
		gDomain.getDomain_Lookup()
				.setDataQuery("SELECT distinct(Grupo) \"Nombre\" FROM tm_ArticulosPacks order by Grupo");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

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
		// distinct collapses repeated line names, so each name is offered once however many lines
		// use it.
		gDomain.getDomain_Lookup()
				.setDataQuery("SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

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
		// Same query as DM_NOMBRESPARTES, run against the "training" connection instead of "main".
		gDomain.getDomain_Lookup().setDataConnection("training");
		gDomain.getDomain_Lookup()
				.setDataQuery("SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");

		gsCommonDomains.DomainCollection.add(gDomain);
	}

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
		// Twenty characters for a list whose keys are single letters.
		gDomain.setDomain_FieldSize(20);
		// All three values carry the False stat, unlike the two part lists where the first value
		// is True.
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

}
