/*
 * Records and reads user presence events in the tm_Presence table on the "main" connection.
 * AddInOut appends an event stamped with the current time. GetLastInOut and GetLastInOutDateTime
 * read the newest row for a user, ordered by Fecha_Evento descending. DeletePresence removes the
 * events of every user with access type N, T or both, one user at a time.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.cCommon;

import java.util.Date;

public class cDBInOut {

	// Doubles single quotes so the value can sit inside a SQL string literal.
	private static String escapeSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns true regardless of what the insert did.
	 */
	public static boolean AddInOut(String CodigoUsuario, String InOutState) {
		gsGenericDataSource VACT = new gsGenericDataSource(null);
		VACT.setConnectionId("main");

		ContentValues CV = new ContentValues();
		CV.put("Codigo_Usuario", CodigoUsuario);
		CV.put("Fecha_Evento", cCommon.getFieldFromDate(new Date()));
		CV.put("Tipo_Evento", InOutState);

		VACT.Insert("tm_Presence", CV);

		VACT.CloseDataConnection();
		VACT.Destroy();
		return true;
	}
	
	public static String GetLastInOut(String CodigoUsuario) {
		// "O" is returned when the user has no events at all.
		String Resultado = "O";
		
		gsGenericDataSource VACT = new gsGenericDataSource(null);
		VACT.setQuery("SELECT * FROM tm_presence where Codigo_Usuario = '" + escapeSqlValue(CodigoUsuario) + "' ORDER BY Fecha_Evento DESC");
		VACT.setConnectionId("main");
		VACT.ActivateDataConnection();
		// Descending order by Fecha_Evento puts the latest event in the first row.
		VACT.GetCursor().moveToFirst();
		
		if (VACT.GetCursor().getCount() > 0) {
			Resultado = VACT.GetCursor().getString("Tipo_Evento");
		}
		
		VACT.CloseDataConnection();
		VACT.Destroy();
		
		return Resultado;
	}

	public static String GetLastInOutDateTime(String CodigoUsuario) {
		String Resultado = "N/A";
		
		gsGenericDataSource VACT = new gsGenericDataSource(null);
		VACT.setQuery("SELECT * FROM tm_presence where Codigo_Usuario = '" + escapeSqlValue(CodigoUsuario) + "' ORDER BY Fecha_Evento DESC");
		VACT.setConnectionId("main");
		VACT.ActivateDataConnection();
		VACT.GetCursor().moveToFirst();
		
		if (VACT.GetCursor().getCount() > 0) {
			// The do-while(false) runs the body once. Any parse or format failure is swallowed and
			// leaves "N/A". Screens where pBasics.isPlus8Inch is true get date and time joined by
			// " @ ", other screens get them on two lines.
			do {
				try {
					String R = VACT.GetCursor().getString("Fecha_Evento");

					if (pBasics.isPlus8Inch()) Resultado = pBasics.getStringFromDate(pBasics.getDateFromField(R)) + " @ " + pBasics.getStringFromTime(pBasics.getDateFromField(R));
					else Resultado = pBasics.getStringFromDate(pBasics.getDateFromField(R)) + "\n" + pBasics.getStringFromTime(pBasics.getDateFromField(R));

				} catch (Exception x) {

				}

			} while (false);

		}
		
		VACT.CloseDataConnection();
		VACT.Destroy();
		
		return Resultado;
	}
	
	/**
	 * NORMAL clears users with TipoAcceso 'N', and TRAINING clears users with 'T'. Both true
	 * clears both groups, both false does nothing.
	 */
	public static void DeletePresence(boolean NORMAL, boolean TRAINING){
		
		if(NORMAL){
			
			gsGenericDataSource VACT = new gsGenericDataSource(null);
			VACT.setQuery("SELECT * FROM ts_Usuarios where TipoAcceso = 'N'");
			VACT.setConnectionId("main");
			VACT.ActivateDataConnection();
			VACT.GetCursor().moveToFirst();
			if (VACT.GetCursor().getCount() > 0) {

				while (!VACT.GetCursor().getCursor().isAfterLast()) {
					
					String CODUSER = VACT.GetCursor().getString("Codigo");
					
					// Each user is deleted through DeletePresenceForUser, which opens its own data
					// source, so deletion runs once per user row.
					DeletePresenceForUser(CODUSER);
					
					VACT.GetCursor().moveToNext();
				}
			}
			
			VACT.CloseDataConnection();
			VACT.Destroy();
		}
		
		if(TRAINING){

			gsGenericDataSource VACT = new gsGenericDataSource(null);
			VACT.setQuery("SELECT * FROM ts_Usuarios where TipoAcceso = 'T'");
			VACT.setConnectionId("main");
			VACT.ActivateDataConnection();
			VACT.GetCursor().moveToFirst();
			if (VACT.GetCursor().getCount() > 0) {

				while (!VACT.GetCursor().getCursor().isAfterLast()) {
					
					String CODUSER = VACT.GetCursor().getString("Codigo");
					
					DeletePresenceForUser(CODUSER);
					
					VACT.GetCursor().moveToNext();
				}
			}
			
			VACT.CloseDataConnection();
			VACT.Destroy();
		}
	}
	
	public static void DeletePresenceForUser(String USER){
		gsGenericDataSource gds_Presence = new gsGenericDataSource(null);
		gds_Presence.setConnectionId("main");
		gds_Presence.ActivateDataConnection(false);
		// The user code is bound as a parameter, so it needs no quote escaping here.
		gds_Presence.Delete("tm_presence", "Codigo_Usuario = ?", new String[] { USER });
		gds_Presence.CloseDataConnection();
		gds_Presence.Destroy();
	}

}
