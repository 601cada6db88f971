/*
 * Applies downloaded configuration entries to gsConfigData instead of writing them to
 * t0_Configuracion. The "main" connection in ToDatabase is opened and closed without being used.
 * Entries are filtered, some are remapped, and a fixed set of CLNT flags is then forced.
 * ToDatabase returns true in every case. ClearDatabase1 empties t0_Configuracion, either on the
 * caller's connection or on its own temporary one.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

public class dbConfiguracion
{
	public static String DataTable="t0_Configuracion";
	
	public static Boolean ClearDatabase1(gsGenericDataSource DSOpened)
	{
		Boolean b;
		
		if (DSOpened==null)
		{
			try
			{
				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.ActivateDataConnection();
				DS.Clear(DataTable);
				DS.CloseDataConnection();
				DS.Destroy();
				b=true;
			}
			catch(Exception E)
			{
				E.printStackTrace();
				b=false;
			}
		}
		else
		{
			try
			{
				DSOpened.Clear(DataTable);
				b=true;
			}
			catch(Exception E)
			{
				E.printStackTrace();
				b=false;
			}
		}
		
		return b;
	}
	
	public static Boolean ToDatabase(sdConfiguracion[] TT)
	{
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();
		
		boolean IS_ARTICULO_EMPTY=false;
		
		if (TT!=null)
			for (sdConfiguracion US:TT)
			{
				// Entries of class CAJA, and entries of any class with one of these codes, are not
				// copied as they stand; several of them get their own handling below.
				if (
						(!"CAJA".equals(US.Clase)) &&
						(!"COMENSALESSINO".equals(US.Codigo)) &&
						(!"USUARIOSINO".equals(US.Codigo)) &&
						(!"FORZARMESASINO".equals(US.Codigo)) &&
						(!"BLOQUEO".equals(US.Codigo)) &&
						(!"TARIFAPORDEFECTO".equals(US.Codigo)) &&
						(!"ZONAPORDEFECTO".equals(US.Codigo)) &&
						(!"ARTICULOCOMENSALES".equals(US.Codigo)) &&
						(!"ARTICULOCOMENSALESC".equals(US.Codigo)) &&
						(!"TIPOCOBRORAPIDO".equals(US.Codigo))
				   )
					gsConfigData.SetConfig(US.Clase, US.Codigo, US.Valor);
				
				// CLNT/ZONASSINO is also copied to ZONASPUESTOSSINO; ZONASSINO itself is not
				// excluded above and has already been stored.
				if ("CLNT".equals(US.Clase) && ("ZONASSINO".equals(US.Codigo)))
					gsConfigData.SetConfig("CLNT", "ZONASPUESTOSSINO", US.Valor);
				
				// Depends on order: the flag must come before ARTICULOCOMENSALESC in TT. For
				// example, "N" then "12" stores "", while "S" then "12" stores "12". If the C
				// entry comes first, its value is stored and is then blanked by a later flag that
				// is not "S".
				if ("CLNT".equals(US.Clase) && ("ARTICULOCOMENSALES".equals(US.Codigo)))
					if (pBasics.isEquals("S", US.Valor))
						IS_ARTICULO_EMPTY=false;
					else
					{
						IS_ARTICULO_EMPTY=true;					
						gsConfigData.SetConfig("CLNT", "ARTICULOCOMENSALES", "");
					}
				
				if ("CLNT".equals(US.Clase) && ("ARTICULOCOMENSALESC".equals(US.Codigo)))
				{
					if (!IS_ARTICULO_EMPTY)
						gsConfigData.SetConfig("CLNT", "ARTICULOCOMENSALES", US.Valor);
					else
						gsConfigData.SetConfig("CLNT", "ARTICULOCOMENSALES", "");
				}
					
			}
		
		DS.CloseDataConnection();
		DS.Destroy();
		
		// Incoming BLOQUEO entries are excluded above, so the stored value is kept, or set to "N"
		// when pBasics.isNotNullAndEmpty rejects it.
		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT", "BLOQUEO"))) gsConfigData.SetConfig("CLNT", "BLOQUEO", "N");

		// These six flags are forced to "S" after the loop and override any incoming value.
		gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", "S");
		gsConfigData.SetConfig("CLNT", "CLASIFICACIONESSINO", "S");
		gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "S");
		gsConfigData.SetConfig("CLNT", "PACKSSINO", "S");
		gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
		gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");
		
		return true;
	}
}
