/*
 * Holds the data for a printed list of terminals: company details, dates, header lines and one
 * ZTerminalesData per device. Header lines and terminals each sit in a list that stays null until
 * the first add call, and the count getters return 0 in that state.
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class TerminalesData {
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
	
	public String cargar_logotipo=null;
	
	public String ISCABECERALIBRE=null;
	public String ISNOTCABECERALIBRE=null;
	public String MUSTPRINTLOGOTIPOCABECERA=null;
	public String MUSTNOTPRINTLOGOTIPOCABECERA=null;
	public String MUSTPRINTLOGOTIPOPIE=null;
	public String MUSTNOTPRINTLOGOTIPOPIE=null;
	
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
	 * Created on the first AddTerminal call. There is no String overload, so each entry is built
	 * as data.new ZTerminalesData() and filled in by the caller.
	 */
	public ArrayList<ZTerminalesData> Terminales=null;
	public int getTerminalesCount(){return (Terminales==null?0:Terminales.size());}		
	public void AddTerminal(ZTerminalesData ent){
		if (Terminales==null) Terminales=new ArrayList<TerminalesData.ZTerminalesData>();	
		Terminales.add(ent);
	}
	
	public class ParteCabDataList extends ArrayList<ParteCabData>{};

	/**
	 * A separate class from ParteData.ParteCabData despite the same name, so objects of one cannot
	 * be added to the other's list.
	 */
	public class ParteCabData{
		public String texto=null;
		
		public ParteCabData(){
		}
		
		public ParteCabData(String sTicketDescription){
			this.texto=sTicketDescription;
		}
	}
	
	/**
	 * All sixteen fields start as null, so each one must be checked before use when a terminal was
	 * only partly filled in.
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
		public String os_version = null;
		public String li_kind = null;
		public String li_license = null;
		public String li_persistence = null;
		public String li_connection = null;
		public String sw_version = null;
		public String sw_build = null;
	}

}
