/*
 * Provides the table-clearing helper that the persistence classes extending it call before
 * reloading a table.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbGeneric {

	/**
	 * A null DSOpened makes it open, clear and close its own "main" connection; otherwise it
	 * clears through the caller's. Exceptions are printed and reported as false.
	 */
	public static Boolean ClearDatabase(gsGenericDataSource DSOpened, String DataTable){

		Boolean b=true;
		if (DSOpened==null){

			try{

				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.ActivateDataConnection();
				DS.Clear(DataTable);
				DS.CloseDataConnection();
				DS.Destroy();
				b=true;

			}
			catch (Exception E)
			{
				E.printStackTrace();
				b=false;
			}
		}
		else{

			try{

				DSOpened.Clear(DataTable);

				b=true;

			}
			catch (Exception E)
			{
				E.printStackTrace();
				b=false;
			}

		}

		return b;
	}
	
}
