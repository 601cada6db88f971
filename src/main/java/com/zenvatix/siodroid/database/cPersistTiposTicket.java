/*
 * Keeps a fixed repository of ticket types, each tagged with a region, and derives from it the
 * list offered to the user. Initialize builds both lists, Populate fills the repository, and Fill
 * then keeps the entries allowed by the configured region and settings, passing each name key
 * through getMasterLanguageString. The getters load lazily and index into the filtered list, so
 * positions and names stay in the same order.
 */
package com.zenvatix.siodroid.database;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;

import java.util.ArrayList;

public class cPersistTiposTicket {

	/**
	 * Every defined ticket type before any filtering; Fill reads it.
	 */
	static ArrayList<cTipoTicketRepository> TiposTicketRepository = null;
	/**
	 * Filtered list that the getters use.
	 */
	static ArrayList<cTipoTicket> TiposTicket = null;

	public static void Initialize(){
		TiposTicketRepository = new ArrayList<cTipoTicketRepository>();
		TiposTicket = new ArrayList<cTipoTicket>();
		Populate();
		Fill();
	}
	
	private static void Populate(){
		if (TiposTicketRepository==null)
			TiposTicketRepository = new ArrayList<cTipoTicketRepository>();
		TiposTicketRepository.clear();
		
		TiposTicketRepository.clear();
		// Region "*" makes an entry available in every region.
		TiposTicketRepository.add(new cTipoTicketRepository("1", "TIPO_TICKET_NORMAL","*"));
		TiposTicketRepository.add(new cTipoTicketRepository("GERMW", "TIPO_TICKET_GERMW","22"));
	}
	
	/**
	 * Iterates TiposTicketRepository, so Populate (through Initialize) must have run first.
	 */
	public static void Fill(){
		
		if (TiposTicket==null)
			TiposTicket = new ArrayList<cTipoTicket>();
		TiposTicket.clear();
		
		// En funcion de la región, diferentes tipos de ticket y fact.
		String REG = gsConfigData.GetConfig("CLNT", "REGION");
		for (cTipoTicketRepository TT: TiposTicketRepository)
			if(pBasics.isEquals("*", TT.region) || pBasics.isEquals(REG, TT.region)){
				// For example, with REGION "22" and FSC_TAX_GER_WORK_ACT "A" both types are kept.
				// With REGION "22" and any other flag, or with any other region, only "1" is kept.
				if(pBasics.isEquals("GERMW", TT.codigo)){
					if( pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT")))
						TiposTicket.add(new cTipoTicket(TT.codigo,psCommon.getMasterLanguageString(TT.nombre)));
				}else
					TiposTicket.add(new cTipoTicket(TT.codigo,psCommon.getMasterLanguageString(TT.nombre)));
			}
	}

	public static ArrayList<cTipoTicket> getTiposTicket(){
		
		if (TiposTicket==null)
			Initialize();
		
		return TiposTicket;
	}
	
	public static int getLength(){
		if (TiposTicket==null)
			Initialize();
		if (TiposTicket==null)
			return 0;
		return TiposTicket.size();
	}
	
	public static String getNombre(String Codigo){
		if (TiposTicket==null)
			Initialize();
		if (TiposTicket!=null){
			for(int XMP = 0; XMP < TiposTicket.size();XMP++)
				if (pBasics.isEquals(Codigo, TiposTicket.get(XMP).codigo))
					return TiposTicket.get(XMP).nombre;
			return "";
		}else
			return "";
	}
	
	public static int getPositionForCodigo(String Codigo){
		if (TiposTicket==null)
			Initialize();
		if (TiposTicket!=null){
			for(int XMP = 0; XMP < TiposTicket.size();XMP++)
				if (pBasics.isEquals(Codigo, TiposTicket.get(XMP).codigo))
					return XMP;
			// An unknown code returns 0, which is the same position as the first entry.
			return 0;
		}else
			return 0;
	}

	public static CharSequence[] getAllAvaible(){

		if (TiposTicket == null)
			Initialize();

		if (TiposTicket==null)
			return new CharSequence[0] ;

		int s = 0;
		// Names are copied in list order, so index i here matches the position
		// getPositionForCodigo returns.
		CharSequence [] CS = new CharSequence [TiposTicket.size()];

		for (cTipoTicket TT: TiposTicket) {
			CS[s] = TT.nombre;
			s = s + 1;
		}

		return CS;

	}

	public static class cTipoTicket{
		public String codigo;
		public String nombre;
		public cTipoTicket(String pCodigo, String pNombre){
			codigo = pCodigo;
			nombre = pNombre;
		}
	}

	public static class cTipoTicketRepository{
		public String codigo;
		public String nombre;
		public String region;
		public cTipoTicketRepository(String pCodigo, String pNombre, String pRegion){
			codigo = pCodigo;
			nombre = pNombre;
			region = pRegion;
		}
	}
	
}
