/*
 * Holds the values for a free-form printed report: company details, a title and range, two header
 * lines, and three lists. The lists hold header texts, two-text body lines and footer lines. Each
 * list stays null until its first Add call, and each count getter returns 0 in that state.
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class GenericPrintData {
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
	public byte[] Logotipo=null;
	public Float Total=(float)0;
	public String Fecha=null;
	public String Hora=null;
	public String Empleado=null;
	public String imprimir_descuento=null;
	public String cortar_papel=null;
	public String cargar_logotipo=null;
	
	public String titulo=null;
	public String rango=null;

	public String HeaderLinea1;
	public String HeaderLinea2;
	
	/**
	 * Typed as a plain ArrayList rather than ReceiptLegDataList. Only the object overload of
	 * AddLeg exists, so callers build each line themselves with data.new ReceiptLegData().
	 */
	public ArrayList<ReceiptLegData> Legs=null;
	public int getLegsCount(){return (Legs==null?0:Legs.size());}		
	public void AddLeg(ReceiptLegData ent){
		if (Legs==null) Legs=new ArrayList<ReceiptLegData>();	
		Legs.add(ent);
	}
	
	public ReceiptPieDataList Pies=null;
	/**
	 * Wraps the text in a ReceiptPieData and passes it to the object overload further down, which
	 * creates Pies on its first use.
	 */
	public void AddPie(String sTicketDescription) {
		ReceiptPieData ent=new ReceiptPieData(sTicketDescription);
		AddPie(ent);
	}
	
	public ReceiptCabeceraDataList Cabs=null;
	public int getCabecerasCount(){return (Cabs==null?0:Cabs.size());}		
	public void AddCabecera(ReceiptCabeceraData ent){
		if (Cabs==null) Cabs=new ReceiptCabeceraDataList();	
		Cabs.add(ent);
	}
	public void AddCabecera(String sTicketDescription) {
		ReceiptCabeceraData ent=new ReceiptCabeceraData(sTicketDescription);
		AddCabecera(ent);
	}

	public int getPiesCount(){return (Pies==null?0:Pies.size());}		
	/**
	 * Creates Pies on the first call and then appends in call order, so footer lines print in the
	 * order they were added if the reader iterates the list.
	 */
	public void AddPie(ReceiptPieData ent){
		if (Pies==null) Pies=new ReceiptPieDataList();	
		Pies.add(ent);
	}
	
	public class ReceiptLegDataList extends ArrayList<ReceiptLegData>{};
	public class ReceiptPieDataList extends ArrayList<ReceiptPieData>{};
	public class ReceiptCabeceraDataList extends ArrayList<ReceiptCabeceraData>{};

	public class ReceiptCabeceraData{
		public String texto=null;
		
		public ReceiptCabeceraData(){
		}
		
		public ReceiptCabeceraData(String sTicketDescription){
			this.texto=sTicketDescription;
		}
	}
	
	public class ReceiptPieData {
		public String TextoLinea=null;
		
		public ReceiptPieData(){
		}
		
		public ReceiptPieData(String sTicketDescription){
			this.TextoLinea=sTicketDescription;
		}
	}

	/**
	 * Each body line carries two text fields with no defaults, so either one may be null when
	 * read.
	 */
	public class ReceiptLegData {
		public String TextoLinea1;
		public String TextoLinea2;
	}
	
	
	
	public String ISPRINT2LINEAS=null;
	public String ISNOTPRINT2LINEAS=null;
	public String ISPRINTTOTALES=null;
	public String ISCABECERALIBRE=null;
	public String ISNOTCABECERALIBRE=null;
	public String MUSTPRINTLOGOTIPOCABECERA=null;
	public String MUSTNOTPRINTLOGOTIPOCABECERA=null;
	public String MUSTPRINTLOGOTIPOPIE=null;
	public String MUSTNOTPRINTLOGOTIPOPIE=null;
	public String LINE=null;
	
}
