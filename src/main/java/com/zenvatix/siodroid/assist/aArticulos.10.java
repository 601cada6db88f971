package com.zenvatix.siodroid.assist;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class aArticulos extends gsGenericData {

    /**
     * Left null until set elsewhere; while null, TarifasToTable takes the temporary-table branch.
     */
    cLicenseManager.LicenseKind LICENSEKIND = null;

	/**
	 * Edit card for one article; it keeps six temporary tables, one per detail list, each rebuilt
	 * by its CreateCustomTable method.
	 */
	public class aArticulos_Card extends gsGenericData {
		
		/**
		 * Set by CreateCustomTableTarifas; the temporary-table branch of TarifasToTable uses it,
		 * so that method must run first.
		 */
		gsGenericDataSource TTable;
		gsGenericDataSource TTablePropiedades;
		gsGenericDataSource TTableSuplementos;
		gsGenericDataSource TTableModificadores;
		gsGenericDataSource TTablePacks;
		gsGenericDataSource TTablePad;
		
		protected void CreateCustomTableTarifas() {
			try {
	        	
	    		TTable = GetDataSourceFindById("tarifas");
	    		
	    		// The table is dropped before it is created so each card starts empty with the
	    		// current column list.
	    		String QUERY = "DROP TABLE [TMP_TARIFAS1]";
	    		
	    		TTable.setQuery(QUERY);
	    		TTable.ExecuteSQL();
	    		
				// No primary key here, so the same tariff code may appear more than once.
				QUERY = "CREATE TABLE [TMP_TARIFAS1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Nombre] nvarchar(80)" + 
						"\n, [TipoTarifa] nvarchar(1)" + 
						"\n, [Impuesto] nvarchar(20)" + 
						"\n, [Importe] numeric(18,2));";
				
				TTable.setQuery(QUERY);
				TTable.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTable.setQuery("SELECT * FROM TMP_TARIFAS1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}
		
		protected void CreateCustomTablePropiedades() {
			try {
	        	
				TTablePropiedades = GetDataSourceFindById("propiedades");
	    		
	    		String QUERY = "DROP TABLE [TMP_PROPIEDADES1]";
	    		
	    		TTablePropiedades.setQuery(QUERY);
	    		TTablePropiedades.ExecuteSQL();
	    		
				// Codigo is the key, so inserting a property code twice conflicts.
				QUERY = "CREATE TABLE [TMP_PROPIEDADES1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Nombre] nvarchar(80)" + 
						"\n, [Valor] nvarchar(20)" + 
						"\n, [Valor_Nombre] nvarchar(80), PRIMARY KEY ([Codigo]));";
				
				TTablePropiedades.setQuery(QUERY);
				TTablePropiedades.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTablePropiedades.setQuery("SELECT * FROM TMP_PROPIEDADES1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}

		protected void CreateCustomTableSuplementos() {
			try {
	        	
				TTableSuplementos = GetDataSourceFindById("suplementos");
	    		
	    		String QUERY = "DROP TABLE [TMP_SUPLEMENTOS1]";
	    		
	    		TTableSuplementos.setQuery(QUERY);
	    		TTableSuplementos.ExecuteSQL();
	    		
				QUERY = "CREATE TABLE [TMP_SUPLEMENTOS1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Nombre] nvarchar(80)" + 
						"\n, PRIMARY KEY ([Codigo]));";
				
				TTableSuplementos.setQuery(QUERY);
				TTableSuplementos.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTableSuplementos.setQuery("SELECT * FROM TMP_SUPLEMENTOS1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}

		protected void CreateCustomTableModificadores() {
			try {
	        	
				TTableModificadores = GetDataSourceFindById("modificadores");
	    		
	    		String QUERY = "DROP TABLE [TMP_MODIFICADORES1]";
	    		
	    		TTableModificadores.setQuery(QUERY);
	    		TTableModificadores.ExecuteSQL();
	    		
				QUERY = "CREATE TABLE [TMP_MODIFICADORES1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Nombre] nvarchar(80)" + 
						"\n, PRIMARY KEY ([Codigo]));";
				
				TTableModificadores.setQuery(QUERY);
				TTableModificadores.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTableModificadores.setQuery("SELECT * FROM TMP_MODIFICADORES1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}

		protected void CreateCustomTablePacks() {
			try {
	        	
				TTablePacks = GetDataSourceFindById("packs");
	    		
	    		String QUERY = "DROP TABLE [TMP_PACKS1]";
	    		
	    		TTablePacks.setQuery(QUERY);
	    		TTablePacks.ExecuteSQL();
	    		
				// No key, so one pack code can have several group rows.
				QUERY = "CREATE TABLE [TMP_PACKS1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Nombre] nvarchar(80)" + 
						"\n, [Grupo] nvarchar(20)" + 
						"\n, [NombreGrupo] nvarchar(80));";
				
				TTablePacks.setQuery(QUERY);
				TTablePacks.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTablePacks.setQuery("SELECT * FROM TMP_PACKS1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}
		
		protected void CreateCustomTablePad() {
			try {
	        	
				TTablePad = GetDataSourceFindById("pad");
	    		
	    		String QUERY = "DROP TABLE [TMP_PAD1]";
	    		
	    		TTablePad.setQuery(QUERY);
	    		TTablePad.ExecuteSQL();
	    		
				QUERY = "CREATE TABLE [TMP_PAD1] (" + 
						"\n  [Codigo] nvarchar(50)" + 
						"\n, [Imagen] image" + 
						"\n, [Info] text);";
				
				TTablePad.setQuery(QUERY);
				TTablePad.ExecuteSQL();
				
				
				//Creamos el query de la tabla para obtener las columnas necesarias
				TTablePad.setQuery("SELECT * FROM TMP_PAD1"); 

			} catch (Exception E) {
		    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}
		
		/**
		 * Does nothing when the Ed_TipoPack editor has no component yet.
		 */
		private void ActualizaTipoPack() {
			//Controlar si sigue el Tipo de Pack activo o no
			if (GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference() != null) {
				// The pack type cannot be changed while the pack has lines; requires
				// CreateCustomTablePacks to have run, or TTablePacks is null.
				if (TTablePacks.GetCursor().getCount() > 0) {
					((gsAbstractEditComboBox) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(false);
				} else {
					((gsAbstractEditComboBox) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(true);
				}
			}
		}
		
		
		protected void TarifasToTable() {
	
			// Only this licence kind writes prices straight into the card editors; any other
			// value, null included, fills TMP_TARIFAS1 instead.
			if (aArticulos.this.LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE) {
	
				String ARTICULO = null;
				if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > - 1) {
					ARTICULO = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
					// An article with PerteneceA set leaves the prices untouched and returns
					// before any query runs.
					if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA"))) return;
				}
				
				
				//Copiamos las tarifas
				gsGenericDataSource gds_Tarifas = new gsGenericDataSource(null);
				gds_Tarifas.setConnectionId("main");
				gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
				gds_Tarifas.ActivateDataConnection(false);
				
				// Reset for each tariff so a tariff without a row for this article shows 0.0
				// rather than the previous price.
				Double IMPORTE;
				gds_Tarifas.GetCursor().moveToFirst();
				int i = 1;
				while (gds_Tarifas.GetCursor().getCursor().isAfterLast() == false) {
					
					// Type 1 tariffs, in code order, go to Ed_Precio_V1, V2 and V3; from the
					// fourth on they are still walked but skipped. For example, five active
					// tariffs fill V1 to V3 and ignore the last two.
					if (i < 4) {
					
						//Obtenemos el importe
						IMPORTE = 0.0;
						
						gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
						gds_ArticulosTarifa.setConnectionId("main");
						// Single quotes are doubled so codes containing an apostrophe stay inside
						// the SQL literal.
						gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + String.valueOf(ARTICULO).replace("'", "''") + "' and Codigo_Tarifa = '" + String.valueOf(gds_Tarifas.GetCursor().getString("Codigo")).replace("'", "''") + "'");
						gds_ArticulosTarifa.ActivateDataConnection(false);
						
						gds_ArticulosTarifa.GetCursor().moveToFirst();
						
						if (gds_ArticulosTarifa.GetCursor().getCount() > 0) {
							IMPORTE = gds_ArticulosTarifa.GetCursor().getDouble("Importe");
						}
						
						// The editor name is built from the counter, so i must match the
						// Ed_Precio_V1 to V3 names on the card.
						gsAbstractEditText AET = (gsAbstractEditText) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_V" + i).getComponentReference();
						AET.SetValue(String.valueOf(IMPORTE));
						
						gds_ArticulosTarifa.CloseDataConnection();
						gds_ArticulosTarifa.Destroy();
					
					}

					i++;
					
					gds_Tarifas.GetCursor().moveToNext();
				}
		
				gds_Tarifas.CloseDataConnection();
				gds_Tarifas.Destroy();
				
				//Copiamos las tarifas
				gsGenericDataSource gds_Tarifas1 = new gsGenericDataSource(null);
				gds_Tarifas1.setConnectionId("main");
				gds_Tarifas1.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
				gds_Tarifas1.ActivateDataConnection(false);
		
				gds_Tarifas1.GetCursor().moveToFirst();
				// Starting at 4 means only the first type 2 tariff reaches an editor,
				// Ed_Precio_C4; any later ones are skipped.
				i = 4;
				while (gds_Tarifas1.GetCursor().getCursor().isAfterLast() == false) {
					
					if (i < 5) {
					
						//Obtenemos el importe
						IMPORTE = 0.0;
						
						gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
						gds_ArticulosTarifa.setConnectionId("main");
						gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + String.valueOf(ARTICULO).replace("'", "''") + "' and Codigo_Tarifa = '" + String.valueOf(gds_Tarifas1.GetCursor().getString("Codigo")).replace("'", "''") + "'");
						gds_ArticulosTarifa.ActivateDataConnection(false);
						
						gds_ArticulosTarifa.GetCursor().moveToFirst();
						
						if (gds_ArticulosTarifa.GetCursor().getCount() > 0) {
							IMPORTE = gds_ArticulosTarifa.GetCursor().getDouble("Importe");
						}
						
						gsAbstractEditText AET = (gsAbstractEditText) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_C" + i).getComponentReference();
						AET.SetValue(String.valueOf(IMPORTE));
						
						gds_ArticulosTarifa.CloseDataConnection();
						gds_ArticulosTarifa.Destroy();
					
					}

					i++;
					
					gds_Tarifas1.GetCursor().moveToNext();
				}
		
				gds_Tarifas1.CloseDataConnection();
				gds_Tarifas1.Destroy();
				
			} else {
			
				try {

					String ARTICULO = null;
					if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > - 1) {
						ARTICULO = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
						if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA"))) return;
					}
					
					// Emptied first so each call rebuilds the rows instead of adding a second copy
					// of every tariff.
					TTable.ClearData("TMP_TARIFAS1");
					
					//Copiamos las tarifas
					gsGenericDataSource gds_Tarifas = new gsGenericDataSource(null);
					gds_Tarifas.setConnectionId("main");
					// Unlike the licence branch, every active tariff becomes a row here, with no
					// per-type limit.
					gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
					gds_Tarifas.ActivateDataConnection(false);
					
					pCursor CU = gds_Tarifas.GetCursor(); 
					
					CU.moveToFirst();
					while (CU.getCursor().isAfterLast() == false) {
						
						// Prices are looked up only for an existing article outside an insert
						// card; a new article gets every tariff at zero with an empty tax.
						if (ARTICULO != null && getCardKind() != pEnum.CardKind.Insert) {
						
							//Obtenemos el importe
							gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
							gds_ArticulosTarifa.setConnectionId("main");
							gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + ARTICULO.replace("'", "''") + "' and Codigo_Tarifa = '" + String.valueOf(CU.getString("Codigo")).replace("'", "''") + "'");
							gds_ArticulosTarifa.ActivateDataConnection(false);
							
							ContentValues NEWR = new ContentValues();
							NEWR.put("Codigo", CU.getString("Codigo"));
							NEWR.put("Nombre", CU.getString("Nombre"));
							NEWR.put("TipoTarifa", CU.getString("Tipo"));
							
							pCursor ARTAR = gds_ArticulosTarifa.GetCursor();
							ARTAR.moveToFirst();
							if (ARTAR.getCount() > 0) {
								NEWR.put("Importe", ARTAR.getDouble("Importe"));
							} else {
								NEWR.put("Importe", 0);
							}
							NEWR.put("Impuesto", ARTAR.getString("Impuesto"));
							
							TTable.Insert("TMP_TARIFAS1", NEWR);
							
							gds_ArticulosTarifa.CloseDataConnection();
							gds_ArticulosTarifa.Destroy();
							
						} else {
							ContentValues NEWR = new ContentValues();
							NEWR.put("Codigo", CU.getString("Codigo"));
							NEWR.put("Nombre", CU.getString("Nombre"));
							NEWR.put("TipoTarifa", CU.getString("Tipo"));
							NEWR.put("Importe", 0);
							NEWR.put("Impuesto", "");
							TTable.Insert("TMP_TARIFAS1", NEWR);
						}
						
						CU.moveToNext();
					}
					
					gds_Tarifas.CloseDataConnection();
					gds_Tarifas.Destroy();
					// Without a refresh the data source would keep showing the rows from before
					// the clear.
					TTable.RefreshCursor();
				
				} catch (Exception E) {
			    	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
				}

			}
		}
		
		
	}

}
