/*
 * Holds the values for one kitchen ticket as public fields that a caller fills in and a print
 * routine later reads. Header lines and item lines sit in two lists that stay null until the first
 * AddCabecera or AddLeg call creates them. Each item line can in turn carry its own supplements
 * and modifiers lists, which are created the same way. The count getters treat a null list as
 * empty, so code that reads a list field directly must check it for null first.
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class CocinaData {
	public String NAMETITLE;
	public String NAMEVALUE;
	public String BetType=null;
	public String NombreFiscal=null;
	public String NombreEmpresa=null;
	public String Direccion=null;
	public String Poblacion=null;
	public String Provincia=null;
	public String CPostal=null;
	public String Telefono=null; 
	public String Fax=null;
	public String Email=null;
	public String NIF=null;
	public String NumFactura=null;
	public String NumCocina=null;
	public String FechaHora=null; 
	public String Articulos=null; 
	public String Gracias=null; 
	/**
	 * Declared as a boxed Byte[] rather than the byte[] used by the sibling structs, so each
	 * element may be null and the array cannot be passed where a byte[] is expected without
	 * copying it element by element.
	 */
	public Byte[] Logotipo=null;
	/**
	 * Starts at 0 through an autoboxed Float, so it can be unboxed as a float before any value is
	 * assigned without a NullPointerException.
	 */
	public Float Total=(float)0;
	public String Fecha=null;
	public String Hora=null;
	public String Empleado=null;
	public String imprimir_descuento=null; 
	public String cortar_papel=null; 

	public String label_cliente=null;
	public String nombre_cliente=null;
	public String nif_cliente=null;
	public String nif2_cliente=null;
	public String direccion_cliente=null;
	public String poblacion_cliente=null;
	public String cpostal_cliente=null;
	public String provincia_cliente=null;
	public String telefono_cliente=null;

	public String label_articulos=null;

	public Float total_subtotal=(float)0;
	public Float total_descuento=(float)0;
	public String label_descuento=null;
	public String label_impuesto=null;
	public Float total_entregado=(float)0;
	public Float total_cambio=(float)0;
	
	public String imprimir_cliente=null;
	public String no_imprimir_cliente=null;
	public String is_nif2_cliente=null;
	public String isnot_nif2_cliente=null;
	public String imprimir_puesto=null;
	public String nombre_puesto=null;
	public String nombre_puesto_preparacion=null;
	
	public String label_facturaabono=null;
	
	public CocinaLegDataList Legs=null;
	/**
	 * Returns 0 while Legs is still null, so a caller can loop from 0 up to this count without
	 * creating the list.
	 */
	public int getLegsCount(){return (Legs==null?0:Legs.size());}		
	/**
	 * Creates the list on the first call, then appends each entry in call order; a null ent is
	 * stored as is because ArrayList accepts null.
	 */
	public void AddLeg(CocinaLegData ent){
		if (Legs==null) Legs=new CocinaLegDataList();	
		Legs.add(ent);
	}
	/**
	 * Builds the line within this instance, which the non-static inner class requires, and routes
	 * it through AddLeg so the lazy list creation still applies.
	 */
	public void AddLeg(String sTicketDescription) {
		CocinaLegData ent=new CocinaLegData(sTicketDescription);
		AddLeg(ent);
	}
	
	public CocinaCabDataList Cabs=null;
	public int getCabecerasCount(){return (Cabs==null?0:Cabs.size());}		
	public void AddCabecera(CocinaCabData ent){
		if (Cabs==null) Cabs=new CocinaCabDataList();	
		Cabs.add(ent);
	}
	public void AddCabecera(String sTicketDescription) {
		CocinaCabData ent=new CocinaCabData(sTicketDescription);
		AddCabecera(ent);
	}

	public String imprimir_comensales=null;
	public String imprimir_division=null;
	public Integer comensales=0;
	public Float dividirentre=(float)0;
	public Float importedividir=(float)0;
	
	/**
	 * Unlike the other text fields above, this one starts as "No" rather than null.
	 */
	public String cargar_logotipo="No";
	public String ISIVAINCLUIDO=null;
	public String ISNOTIVAINCLUIDO=null;
	public String ISCABECERALIBRE=null;
	public String ISNOTCABECERALIBRE=null;
	public String MUSTPRINTLOGOTIPOCABECERA=null;
	public String MUSTNOTPRINTLOGOTIPOCABECERA=null;
	public String MUSTPRINTLOGOTIPOPIE=null;
	public String MUSTNOTPRINTLOGOTIPOPIE=null;
	public String MUSTOPENDRAWER=null; 
	public String nombre_impresora=null; 
	public String nombre_zona=null; 
	public String IMPRIMIRCOMENSALES=null; 
	public String NOIMPRIMIRCOMENSALES=null; 
	public String MUSTBEEP=null; 
	/**
	 * Each pair here starts with opposite values: "Yes"/"No" for full-code printing and "No"/"Yes"
	 * for named. The other flag pairs above start as null and must be set by the caller.
	 */
	public String ISFULLCODEPRINTING="Yes"; 
	public String ISNOTFULLCODEPRINTING="No"; 
	public String ISNAMED="No"; 
	public String ISNOTNAMED="Yes"; 
	
	/**
	 * These list types are non-static inner classes, so every instance is tied to one CocinaData
	 * and, outside this class, is created with outer.new CocinaLegDataList().
	 */
	public class CocinaLegDataList extends ArrayList<CocinaLegData>{};
	public class CocinaCabDataList extends ArrayList<CocinaCabData>{};

	public class CocinaCabData{
		public String texto=null;
		
		public CocinaCabData(){
		}
		
		public CocinaCabData(String sTicketDescription){
			this.texto=sTicketDescription;
		}
	}
	
	/**
	 * One item line of the ticket. Because the class is not static, code outside CocinaData must
	 * build it as data.new CocinaLegData().
	 */
	public class CocinaLegData {
		public String TicketDescription=null;
		public String Codigo_Articulo;
		public String Nombre_Articulo;
		/**
		 * Unlike the outer totals, this Float has no initializer, so it is null until set and
		 * unboxing it before then throws a NullPointerException.
		 */
		public Float Unidades;
		public String TextoCocina;
		public String IsDelete;
		public String IsTextoCocina;
		
		public String TextoUnidades;
		public String ISWITHDECIMALS;
		public String ISWITHOUTDECIMALS;
		
		/**
		 * Null until the first AddSuplemento call, and getSuplementosCount reports 0 in that
		 * state.
		 */
		public CocinaSuplementosDataList Suplementos=null;
		
		public int getSuplementosCount(){return (Suplementos==null?0:Suplementos.size());}		
		public void AddSuplemento(CocinaSuplementosData ent){
			if (Suplementos==null) Suplementos=new CocinaSuplementosDataList();	
			Suplementos.add(ent);
		}
		public void AddSuplemento(String sTicketDescription) {
			CocinaSuplementosData ent=new CocinaSuplementosData(sTicketDescription);
			AddSuplemento(ent);
		}
		
		/**
		 * Follows the same lazy pattern as Suplementos: it is created on the first AddModificador
		 * call and counted as 0 before then.
		 */
		public CocinaModificadoresDataList Modificadores=null;
		public int getModificadoresCount(){return (Modificadores==null?0:Modificadores.size());}		
		public void AddModificador(CocinaModificadoresData ent){
			if (Modificadores==null) Modificadores=new CocinaModificadoresDataList();	
			Modificadores.add(ent);
		}
		public void AddModificador(String sTicketDescription) {
			CocinaModificadoresData ent=new CocinaModificadoresData(sTicketDescription);
			AddModificador(ent);
		}
		
		public CocinaLegData(){
		}
		
		public CocinaLegData(String sTicketDescription){
			this.TicketDescription=sTicketDescription;
		}
	}
	
	public class CocinaSuplementosDataList extends ArrayList<CocinaSuplementosData>{};
	public class CocinaSuplementosData {
		public String texto=null;
		public String Codigo_Articulo;
		public String Nombre_Articulo;
		public Float Unidades;
		public Float Precio_Total;
		
		public CocinaSuplementosData(){
		}
		
		public CocinaSuplementosData(String sTicketDescription){
		}
	}
	
	public class CocinaModificadoresDataList extends ArrayList<CocinaModificadoresData>{};
	public class CocinaModificadoresData {
		public String Modificador;
		
		public CocinaModificadoresData(){
		}
		
		public CocinaModificadoresData(String sTicketDescription){
		}
	}
}
