/*
 * Replaces the rows of tm_Impuestos with the given records. It opens the "main" connection, clears
 * the table with its own ClearDatabase, inserts one row per record inside a transaction, then
 * commits and closes.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbImpuestos {

	public static String DataTable="tm_Impuestos";

	/**
	 * With null it opens and closes its own "main" connection; with an open data source it clears
	 * through that one. Exceptions are printed and yield false.
	 */
	public static Boolean ClearDatabase(gsGenericDataSource DSOpened){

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

	/**
	 * Returns false if the clear or any insert fails. Later records are still inserted after a
	 * failure, and a null array commits an empty transaction after the clear.
	 */
	public static Boolean ToDatabase(sdImpuesto[] TT){

		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();



		//borrar datos anteriores
		Boolean resultado = ClearDatabase(DS);

		DS.StartTransaction();

		if (TT != null) {
		for (sdImpuesto US : TT) {
			ContentValues newValues = new ContentValues();

			newValues.put("Codigo", US.Codigo);
			newValues.put("Nombre", US.Nombre);

			// ImpuestoGrupo_1 to ImpuestoGrupo_10, TIPO_IMPUESTO and CALCULO_IMPUESTO are copied
			// unchanged; only the four decimal fields below are converted.
			newValues.put("ImpuestoGrupo_1",US.ImpuestoGrupo_1);
			newValues.put("ImpuestoGrupo_2",US.ImpuestoGrupo_2);
			newValues.put("ImpuestoGrupo_3",US.ImpuestoGrupo_3);
			newValues.put("ImpuestoGrupo_4",US.ImpuestoGrupo_4);
			newValues.put("ImpuestoGrupo_5",US.ImpuestoGrupo_5);
			newValues.put("ImpuestoGrupo_6",US.ImpuestoGrupo_6);
			newValues.put("ImpuestoGrupo_7",US.ImpuestoGrupo_7);
			newValues.put("ImpuestoGrupo_8",US.ImpuestoGrupo_8);
			newValues.put("ImpuestoGrupo_9",US.ImpuestoGrupo_9);
			newValues.put("ImpuestoGrupo_10",US.ImpuestoGrupo_10);

			newValues.put("TIPO_IMPUESTO",US.TIPO_IMPUESTO);

			// Each decimal text must be non-null. An empty string stores NULL; otherwise the text
			// is trimmed and its comma replaced, so "21,5" is stored as 21.5, and text that is not
			// a number throws NumberFormatException.
			if (US.IMPUESTO_LINEAL.equals("")) {
				newValues.put("IMPUESTO_LINEAL", (Double) null);
			} else
			    newValues.put("IMPUESTO_LINEAL", Double.parseDouble(US.IMPUESTO_LINEAL.trim().replaceAll(",", ".")));

			newValues.put("CALCULO_IMPUESTO",US.CALCULO_IMPUESTO);

			if (US.PorFicheRepas.equals("")) {
				newValues.put("PorFicheRepas", (Double) null);
			} else
			    newValues.put("PorFicheRepas", Double.parseDouble(US.PorFicheRepas.trim().replaceAll(",", ".")));

			if (US.PorImpuesto.equals("")) {
				newValues.put("PorImpuesto", (Double) null);
			} else
			 	newValues.put("PorImpuesto", Double.parseDouble(US.PorImpuesto.trim().replaceAll(",", ".")));

			if (US.PorRecargo.equals("")) {
				newValues.put("PorRecargo", (Double) null);
			} else
			    newValues.put("PorRecargo", Double.parseDouble(US.PorRecargo.trim().replaceAll(",", ".")));

			// Uses the literal table name, which matches DataTable.
			if (!DS.Insert("tm_Impuestos", newValues)) {
				resultado = false;
			};

		}
		}


		DS.CommitTransaction();

		DS.CloseDataConnection();
		DS.Destroy();

		return resultado;
	}


}
