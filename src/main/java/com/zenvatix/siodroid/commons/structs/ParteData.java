/*
 * Holds the figures for a cash report: company details, opening and closing times, and totals for
 * sales, income and payments, the till count and tips. Header lines, sales, till counts and free
 * lines each sit in a list that stays null until its first Add call, while LineasPorMedio starts
 * as an empty list. Ventas and Arqueos share one entry type, a payment method name paired with an
 * amount. Every count getter returns 0 for a null list.
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class ParteData {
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
	public String NumParte=null;
	public String Articulos=null; 
	public byte[] Logotipo=null;
	public String Fecha=null;
	public String Hora=null;
	public String FechaCierre=null;
	public String HoraCierre=null;
	public String imprimir_fecha_cierre=null; 
	public String imprimir_lineas=null; 
	/**
	 * These totals start at 0 as autoboxed Floats, so they can be unboxed before any value is
	 * assigned.
	 */
	public Float total_ventas=(float)0;
	public Float total_ingresos_pagos=(float)0;
	public Float total_caja=(float)0;
	public Float total_arqueo=(float)0;
	public Float total_resultado_arqueo=(float)0;
	public Float total_tips=(float)0;
	public String imprimir_arqueo=null;
	public String texto_resultado_arqueo=null;
	
	public String cargar_logotipo=null;
	
	public String ISIVAINCLUIDO=null;
	public String ISNOTIVAINCLUIDO=null;
	public String ISCABECERALIBRE=null;
	public String ISNOTCABECERALIBRE=null;
	public String MUSTPRINTLOGOTIPOCABECERA=null;
	public String MUSTNOTPRINTLOGOTIPOCABECERA=null;
	public String MUSTPRINTLOGOTIPOPIE=null;
	public String MUSTNOTPRINTLOGOTIPOPIE=null;
	public String ISNOTCIEGO=null;
	
	public ParteCabDataList Cabs=null;
	public int getCabecerasCount(){return (Cabs==null?0:Cabs.size());}		
	public void AddCabecera(ParteCabData ent){
		if (Cabs==null) Cabs=new ParteCabDataList();	
		Cabs.add(ent);
	}
	public void AddCabecera(String sTicketDescription) {
		ParteCabData ent=new ParteCabData(sTicketDescription);
		AddCabecera(ent);
	}
	
	/**
	 * Declared as an ArrayList but filled with a ParteEntDataList on first use. A caller that
	 * assigns its own list here may therefore pass any ArrayList of ParteEntData.
	 */
	public ArrayList<ParteEntData> Ventas=null;
	public int getVentasCount(){return (Ventas==null?0:Ventas.size());}		
	public void AddVentas(ParteEntData ent){
		if (Ventas==null) Ventas=new ParteEntDataList();	
		Ventas.add(ent);
	}
	/**
	 * Creates the entry within this instance and appends it through AddVentas, so the list is
	 * created on first use.
	 */
	public void VentasEnt(String sTicketDescription) {
		ParteEntData ent=new ParteEntData(sTicketDescription);
		AddVentas(ent);
	}
	
	public ArrayList<ParteEntData> Arqueos=null;
	public int getArqueosCount(){return (Arqueos==null?0:Arqueos.size());}		
	public void AddArqueos(ParteEntData ent){
		if (Arqueos==null) Arqueos=new ParteEntDataList();	
		Arqueos.add(ent);
	}
	/**
	 * Follows the same route as VentasEnt, but fills Arqueos through AddArqueos.
	 */
	public void ArqueosEnt(String sTicketDescription) {
		ParteEntData ent=new ParteEntData(sTicketDescription);
		AddArqueos(ent);
	}
	
	public ArrayList<ParteLinData> Lineas=null;
	public int getLineasCount(){return (Lineas==null?0:Lineas.size());}		
	public void AddLineas(ParteLinData ent){
		if (Lineas==null) Lineas=new ParteLinDataList();	
		Lineas.add(ent);
	}
	public void LineasEnt(String sTicketDescription) {
		ParteLinData ent=new ParteLinData(sTicketDescription);
		AddLineas(ent);
	}
	
	/**
	 * Starts as an empty list rather than null, so the null check in AddLineasPorMedio only
	 * matters after a caller has set this field to null.
	 */
	public ArrayList<ParteEntDataPorMedio> LineasPorMedio=new ArrayList<ParteEntDataPorMedio>();
	public int getLineasPorMedioCount(){return (LineasPorMedio==null?0:LineasPorMedio.size());}		
	public void AddLineasPorMedio(ParteEntDataPorMedio ent){
		if (LineasPorMedio==null) LineasPorMedio=new ParteEntDataPorMedioList();	
		LineasPorMedio.add(ent);
	}
	
	public class ParteCabDataList extends ArrayList<ParteCabData>{};

	public class ParteCabData{
		public String texto=null;
		
		public ParteCabData(){
		}
		
		public ParteCabData(String sTicketDescription){
			this.texto=sTicketDescription;
		}
	}
	
	public class ParteEntDataPorMedioList extends ArrayList<ParteEntDataPorMedio>{};
	/**
	 * Holds a payment method code, its name and an amount that starts at 0.
	 */
	public class ParteEntDataPorMedio{
		public String codigo_medio_pago=null;
		public String medio_pago=null;
		public Float importe=(float)0;
		
		public ParteEntDataPorMedio(){
		}
		
		public ParteEntDataPorMedio(String sTicketDescription){
		}
	}
	public class ParteLinDataList extends ArrayList<ParteLinData>{};
	/**
	 * A free report line with a name, a type, an amount starting at 0 and a client, plus its own
	 * print flag. The text fields start as null.
	 */
	public class ParteLinData{
		public String nombre=null;
		public String tipo=null;
		public Float importe=(float)0;
		public String cliente=null;
		public String imprimir_cliente=null;
		
		public ParteLinData(){
		}
		
		public ParteLinData(String sTicketDescription){
		}
	}

	public class ParteEntDataList extends ArrayList<ParteEntData>{};
	public class ParteEntData {
		public String medio_pago=null;
		public Float importe=(float)0;
		
		public ParteEntData(){
		}
		
		public ParteEntData(String sTicketDescription){
		}
	}

	public String ExtraParam0=null;
	public String ExtraParam1=null;
}
