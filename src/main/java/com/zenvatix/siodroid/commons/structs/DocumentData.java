/*
 * Holds the values for one printed sales document as public fields, filled by a caller and then
 * read when the document is laid out. Item lines, tax breakdown rows and header lines each sit in
 * their own list. Each list stays null until its matching Add method first runs, and each count
 * getter returns 0 for a list that is still null. The nested entry types are non-static, so each
 * belongs to one DocumentData instance and is built through it, for example data.new
 * DocumentLegData().
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class DocumentData {
	public String Class=null;
	public String ClassAnalitica=null;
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
	public String FechaHora=null; 
	public String Articulos=null; 
	public String Gracias=null; 
	public byte[] Logotipo=null;
	public Float Total=(float)0;
	public String Fecha=null;
	public String Hora=null;
	public String Empleado=null;
	public String imprimir_descuento=null; 

	public String label_cliente=null;
	public String nombre_cliente=null;
	public String nif_cliente=null;
	public String direccion_cliente=null;
	public String poblacion_cliente=null;
	public String cpostal_cliente=null;
	public String provincia_cliente=null;

	public String label_articulos=null;

	public Float total_subtotal=(float)0;
	public Float total_descuento=(float)0;
	public String label_descuento=null;
	public String label_impuesto=null;
	public Float total_entregado=(float)0;
	public Float total_cambio=(float)0;
	
	public String imprimir_analitica=null;
	
	public String cargar_logotipo=null;
	
	public String ISIVAINCLUIDO=null;
	public String ISNOTIVAINCLUIDO=null;
	public String ISCABECERALIBRE=null;
	public String ISNOTCABECERALIBRE=null;
	public String MUSTPRINTLOGOTIPOCABECERA=null;
	public String MUSTNOTPRINTLOGOTIPOCABECERA=null;
	public String MUSTPRINTLOGOTIPOPIE=null;
	public String MUSTNOTPRINTLOGOTIPOPIE=null;
	
	/**
	 * Created on the first AddLeg call. Both AddLeg overloads append in call order, and the String
	 * form first wraps the text in a new DocumentLegData.
	 */
	public DocumentLegDataList Legs=null;
	public int getLegsCount(){return (Legs==null?0:Legs.size());}		
	public void AddLeg(DocumentLegData ent){
		if (Legs==null) Legs=new DocumentLegDataList();	
		Legs.add(ent);
	}
	public void AddLeg(String sTicketDescription) {
		DocumentLegData ent=new DocumentLegData(sTicketDescription);
		AddLeg(ent);
	}

	/**
	 * Rows of the tax breakdown, one DocumentImpData per row, created lazily in the same way as
	 * Legs.
	 */
	public DocumentImpDataList Imps=null;
	public int getImpsCount(){return (Imps==null?0:Imps.size());}		
	public void AddImp(DocumentImpData ent){
		if (Imps==null) Imps=new DocumentImpDataList();	
		Imps.add(ent);
	}
	public void AddImp(String sTicketDescription) {
		DocumentImpData ent=new DocumentImpData(sTicketDescription);
		AddImp(ent);
	}
	
	public DocumentCabDataList Cabs=null;
	public int getCabecerasCount(){return (Cabs==null?0:Cabs.size());}		
	public void AddCabecera(DocumentCabData ent){
		if (Cabs==null) Cabs=new DocumentCabDataList();	
		Cabs.add(ent);
	}
	public void AddCabecera(String sTicketDescription) {
		DocumentCabData ent=new DocumentCabData(sTicketDescription);
		AddCabecera(ent);
	}
	
	public class DocumentLegDataList extends ArrayList<DocumentLegData>{};
	public class DocumentImpDataList extends ArrayList<DocumentImpData>{};
	public class DocumentCabDataList extends ArrayList<DocumentCabData>{};

	public class DocumentCabData{
		public String texto=null;
		
		public DocumentCabData(){
		}
		
		public DocumentCabData(String sTicketDescription){
			this.texto=sTicketDescription;
		}
	}
	
	public class DocumentLegData {
		public String TicketDescription=null;
		public String Codigo_Articulo;
		public String Nombre_Articulo;
		/**
		 * None of the quantity and price Floats in a line has an initializer, so each is null
		 * until set and unboxing it in arithmetic throws a NullPointerException.
		 */
		public Float Unidades;
		public Float Precio_Unitario;
		public Float Precio_Total;
		
		public Float Precio_Bruto; 
		public Float Importe_Descuento;
		public String Porcentaje_Descuento;
		public String imprime_descuento=null;
		
		public DocumentLegData(){
		}
		
		public DocumentLegData(String sTicketDescription){
			this.TicketDescription=sTicketDescription;
		}
	}

	public class DocumentImpData {
		/**
		 * The tax amounts start at 0 while porcentaje starts as null, so a fresh row unboxes its
		 * amounts without error but its rate text must be checked before use.
		 */
		public Float base_imponible=(float)0;
		public String porcentaje=null;
		public Float cuota_impuesto=(float)0;
		
		public DocumentImpData(){
		}
		
		public DocumentImpData(String sTicketDescription){
		}
	}
	
}
