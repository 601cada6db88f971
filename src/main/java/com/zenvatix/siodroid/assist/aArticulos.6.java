package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.os.Handler;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import java.util.ArrayList;

public class aArticulos extends gsGenericData {





	public class aArticulosDiferenciaciones extends gsGenericData{
		
		public String Master;
	
		@Override
		public void CreateFields(){

			//============================================================
			// 
			// FIELDS
			// 
			//============================================================	
			
			FieldAdd("articulos", "Codigo", "DM_CODIGO_20", true, false,true).setFieldDomainNext("NEXT_ARTICULO");; 
			FieldAdd("articulos", "Nombre", "DM_NOMBRE_60", true, false); 
			FieldAdd("articulos", "Familia", "DM_CODIGO_20", true, false); 
			FieldAdd("articulos", "CodBarras", "DM_CODIGO_20", false, false); 
			FieldAdd("articulos", "Estado", "DM_ESTADO",true,false, "A"); 
			FieldAdd("articulos", "PrecioLibre", "DM_ESTADO",true,false, "N"); 
			FieldAdd("articulos", "Tipo", "DM_CODIGO_20",true,false, "1"); 
			FieldAdd("articulos", "Orden", "DM_ORDEN_ARTICULOS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_ARTICULOS");;
			FieldAdd("articulos", "Imagen", "DM_IMAGEN", false, false,null); 
			FieldAdd("articulos", "IVA", "DM_IMPUESTOS", true, false); 
			FieldAdd("articulos", "IVA2", "DM_IMPUESTOS", true, false); 
			FieldAdd("articulos", "HasChildren", "DM_NOMBRE_20", false, false); 
			FieldAdd("articulos", "Balanza", "DM_BALANZA_ARTICULO", true, false, "N"); 
			FieldAdd("articulos", "Color", "", false, false, null); 
			FieldAdd("articulos", "StMax", "DM_NUMERIC_3DEC", false, false,null); 
			FieldAdd("articulos", "StMin", "DM_NUMERIC_3DEC", false, false,null); 
			FieldAdd("articulos", "GrupoProd", "DM_GRUPOS_PRODUCCION", false, false,null); 
			FieldAdd("articulos", "TipoPack", "DM_PACKS", false, false, null); 
			FieldAdd("articulos", "ControlaStock", "DM_CONTROLASTOCK", true, false, "N"); 
			FieldAdd("articulos", "Devolucion", "DM_DEVOLUCION", true, false, "S"); 
			FieldAdd("articulos", "FuerzaModificadores", "DM_FUERZAMODIFICADORES", true, false, "N"); 
			FieldAdd("articulos", "FuerzaSuplementos", "DM_FUERZASUPLEMENTOS", true, false, "N"); 
			FieldAdd("articulos", "Visible", "DM_VISIBLE", true, false, "S"); 
			FieldAdd("articulos", "UnidadCodigo", "DM_UNIDADES", false, false);
			// UnidadValor uses the DM_VISIBLE domain with a float default of 0f, while the other
			// DM_VISIBLE field defaults to "S".
			FieldAdd("articulos", "UnidadValor", "DM_VISIBLE", true, false,0f);
			FieldAdd("articulos", "VenderSinStock", "DM_ESTADO",true,false, "A"); 
			FieldAdd("articulos", "VendingCode", "DM_NOMBRE_60",false,false, ""); 
			FieldAdd("articulos", "Favorito", "DM_FAVORITO", false, false, "N");
			
			FieldAdd("articulo", "Codigo", "DM_CODIGO_20", false, true);
			FieldAdd("articulo", "Nombre", "DM_NOMBRE_60", false, true);
			FieldAdd("articulo", "Imagen", "DM_IMAGEN", false, true);
			
			EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, -1, -2, null, null, "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");
			EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 150, 60, 100, 25, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulo").FieldCollectionFindByName("Codigo"), "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");
			EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 150, 60, 250, 25, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulo").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");
			
			EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 20, 180, 580, 420, cCommon.getLanguageString(R.string.Lista_de_Articulos), GetDataSourceFindById("articulos"), true, "", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
			
			FieldAdd("tarifas", "Codigo", "DM_CODIGO_20", true, true);
			FieldAdd("tarifas", "Nombre", "DM_NOMBRE_60", true, true);
			FieldAdd("tarifas", "TipoTarifa", "DM_TIPO_TARIFA", true, true);
			FieldAdd("tarifas", "Importe", "DM_MONEY", false, false);
			
			FieldAdd("propiedades", "Codigo", "DM_CODIGO_20", true, true);
			FieldAdd("propiedades", "Nombre", "DM_NOMBRE_60", true, true);
			FieldAdd("propiedades", "Valor", "DM_NOMBRE_60", true, true);
			FieldAdd("propiedades", "Valor_Nombre", "DM_NOMBRE_60", true, true);
			
			FieldAdd("suplementos", "Codigo", "DM_CODIGO_50", true, true);
			FieldAdd("suplementos", "Nombre", "DM_NOMBRE_60", true, true);
			
			FieldAdd("modificadores", "Codigo", "DM_CODIGO_50", true, true);
			FieldAdd("modificadores", "Nombre", "DM_NOMBRE_60", true, true);
			
			FieldAdd("packs", "Codigo", "DM_CODIGO_50", true, true);
			FieldAdd("packs", "Nombre", "DM_NOMBRE_60", true, true);
			FieldAdd("packs", "Grupo", "DM_CODIGO_20", true, true);
			FieldAdd("packs", "NombreGrupo", "DM_NOMBRE_60", true, true);
			
			FieldAdd("pad", "Codigo", "DM_CODIGO_50", true, true);
			FieldAdd("pad", "Imagen", "DM_IMAGEN", false, false);
			FieldAdd("pad", "Info", "DM_MEMO", false, false);
			
		}
		
		@Override
		public void CreateDataConnection(){
			
			//Data main
			QueryAdd("main", "SELECT * FROM tm_Familias order by Orden", "main");
			// quotes are doubled so the values stay literal in the query
			QueryAdd("articulos", "SELECT * FROM tm_Articulos where PerteneceA ='" + String.valueOf(Master).replace("'", "''") + "' order by Codigo", "main");
			// Loads the master article itself. Its Codigo, Nombre and Imagen feed the header
			// labels.
			QueryAdd("articulo", "SELECT * FROM tm_Articulos where Codigo ='" + String.valueOf(Master).replace("'", "''") + "'", "main");
			
			GetDataSourceFindById("articulos").addOnBeforeDelete(cArticulosDiferenciaciones_OnBeforeDelete);
			GetDataSourceFindById("articulos").addOnAfterDelete(cArticulosDiferenciaciones_OnAfterDelete);
			
			//Data tabs
			QueryAdd("tarifas", "", "internal");
			QueryAdd("propiedades", "", "internal");
			QueryAdd("suplementos", "", "internal");
			QueryAdd("modificadores", "", "internal");
			QueryAdd("packs", "", "internal");
			QueryAdd("pad", "", "internal");
			
		}

		@Override
		public void DataInitialized()		{
			
			// Puts the single master row in position, so the header labels show it.
			GetDataSourceFindById("articulo").GetCursor().moveToFirst();
			
		}
		
		@Override
		public void CreateActions(){
						
			ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
			
			ActionAdd("mainarticulos", 0, "Edit", cCommon.getLanguageString(R.string.Editar), pEnum.ToolBarAction.Edit, "articulos");
			ActionAdd("mainarticulos", 1, "Delete", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Delete, "articulos");		
			// Custom actions carry their own key ("deleteall", "diferenciaciones") instead of a
			// built-in toolbar action.
			ActionAdd("mainarticulos", 2, "Delete ALL", cCommon.getLanguageString(R.string.Eliminar_TODO), pEnum.ToolBarAction.Custom, "articulos", "deleteall");
			ActionAdd("mainarticulos", 3, "Automatico", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones");
			
		
		}
		
		@Override
		public void CreateToolBar(){
					
			CreateDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 0, "main");
			
			// The two custom actions are added after the default toolbar, so they come after its
			// buttons.
			ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Delete ALL" ));
			ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Automatico" ));
		
		}
		
		
		@Override
		public void CreateFilterBar(){
		
		}
	
		@Override
		public void CreateFooterBar(){
		
		}


		protected void ExecEditar(){
			
			aArticulos_Card cI_E=new aArticulos_Card(getWindowParent(), context);
			cI_E.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
			cI_E.setCardKind(pEnum.CardKind.Edit);
			cI_E.setCardParent(getWindowParent());
			cI_E.setDataSources(getDataSources());
			// Familia and Tipo are read-only only while the edit layout is built. They are
			// switched back afterwards because this card receives the same data sources as the
			// list.
			cI_E.GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia").setFieldOnlyRead(true);
			cI_E.GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo").setFieldOnlyRead(true);
			cI_E.CreateLayout("articulos");				
			
			cI_E.GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia").setFieldOnlyRead(false);
			cI_E.GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo").setFieldOnlyRead(false);
			
		}
		
		protected void ExecGenerar(){
			
			aArticulosGenera cIF_C=new aArticulosGenera(getWindowParent(), context);
			// The generator card gets the master code and the articulos source as SourceRefresc.
			cIF_C.Master = Master;
			cIF_C.setCardCaption(cCommon.getLanguageString(R.string.Generar_Diferenciaciones));
			cIF_C.setCardKind(pEnum.CardKind.Unbound);
			cIF_C.setCardParent(getWindowParent());
			cIF_C.SourceRefresc = GetDataSourceFindById("articulos");
			cIF_C.CreateLayout("main");	
			
		}
	
		protected void ExecDeleteAll(){
			
			
			pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_todas_las_diferenciaciones_), context);
			PQ.setOnDialogResult(new pQuestion.OnDialogResult()
			{
				@Override
				public void onResult(Object sender, pQuestion.DialogResult resultado)
				{
					if (resultado == pQuestion.DialogResult.OK)
					{
							
				            // The deletion work is posted to the main looper, so it runs on the UI
				            // thread after the confirmation callback returns.
				            Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper()); 
				            Runnable myRunnable = new Runnable() { 
				            	@Override
				            	public void run() {  
				            		
				        			boolean resultadoglobal = true;
				        			
				        			// The loop walks the cursor of the shown rows. Each deletable
				        			// row goes through its variants first, then the article
				        			// record, then the grid row. An article that cannot be deleted
				        			// is left alone, and the loop still moves on to the next one.
				        			GetDataSourceFindById("articulos").GetCursor().getCursor().moveToFirst();
				        			while (!(GetDataSourceFindById("articulos").GetCursor().getCursor().isAfterLast())){
				        				
				        				cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);
				        				// CanDeleteArticulo fills mensaje when it refuses. The
				        				// text is not shown here; a refusal only clears
				        				// resultadoglobal.
				        				if (cQuestions.CanDeleteArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null, mensaje)){
						        			// Variants are removed before the article itself, so
						        			// none are left pointing at an article that no longer
						        			// exists.
						        			cQuestions.RemoveArticuloDiferenciaciones(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null);
						        			cQuestions.DeleteArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null);
						        			
						        			ArrayList<String> kkk = new ArrayList<String>(); 
						        			kkk.add("Codigo");
						        			// Deletes the current grid row, matched by its Codigo.
						        			GetDataSourceFindById("articulos").Action_Delete(kkk, null, null);
				        				}else{
				        					resultadoglobal = false;
				        				}
				        				
				        				
				        				GetDataSourceFindById("articulos").GetCursor().getCursor().moveToNext();
				        			}
				        			
				        			// If even one row was kept, the master still has children, so
				        			// HasChildren stays "S" and the user is warned. When every row
				        			// went, the flag is cleared to null.
				        			if (!resultadoglobal){
				        				cQuestions.SetArticuloHasChildren(Master, null, "S");
				        				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_han_podido_borrar_todas_las_diferenciaciones_), "");
				        			}else{
				        				cQuestions.SetArticuloHasChildren(Master, null, null);
				        			}
							         
				            	} 
				            }; 
				            mainHandler.post(myRunnable);
							
					}
				}

				
			});
			PQ.Run();	
			
			// This runs straight after PQ.Run(), not inside the OK branch.
			GetDataSourceFindById("articulos").RefreshCursor();
			
		}
		
		
		

		
		
		
	}
	

    /**
     * Callback that reports whether creating an article succeeded.
     */
    public interface IArticuloCreated { void Completed(boolean result); }


    public class aArticulos_Card extends gsGenericData{

		gsGenericDataSource TTable;
		gsGenericDataSource TTablePropiedades;
		gsGenericDataSource TTableSuplementos;
		gsGenericDataSource TTableModificadores;
		gsGenericDataSource TTablePacks;
		gsGenericDataSource TTablePad;
		public String AUTOCREATECODFAMILIA;
		
		gsDeviceSCN DeviceSCN;
		
		/**
		 * Starts as null, not as an empty list.
		 */
		ArrayList<ContentValues> TRANSLATION_VALUES=null;
	

		/**
		 * Any change of the watched editor value rebuilds the tabs.
		 */
		gsEditor.OnCurrentValueChangedListener cArticulos_Card_OnCurrentValueChanged = new gsEditor.OnCurrentValueChangedListener() {
			@Override
			public void OnCurrentValueChanged(Object sender, Object value)
			{
	
				
				InitTabs();
				
			}
	
		};
	
		protected gsGenericDataSource.OnBeforePost cArticulos_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {
			@Override
			public Boolean onBeforePost(pCursor sender, ContentValues newValues, ContentValues oldValues) {
				
				//validar campos
				if (!pBasics.isNotNullAndEmpty(newValues.getAsString("CodBarras"))){
					return true;
				}else{
					
					gsGenericDataSource ArtBar = new gsGenericDataSource(null);
					ArtBar.setConnectionId("main");
					// quotes are doubled so the values stay literal in the query
					ArtBar.setQuery("SELECT count (*) from tm_Articulos where CodBarras = '" + newValues.getAsString("CodBarras").replace("'", "''") + "' and Codigo <> '" + String.valueOf(newValues.getAsString("Codigo")).replace("'", "''") + "'");
					ArtBar.ActivateDataConnection(false);
					
					// A count query gives one row. The else branch covers an empty result, which
					// is also accepted.
					if(ArtBar.GetCursor().getCursor().getCount() > 0){
						
						ArtBar.GetCursor().moveToFirst();					
						// A count of 0 means the barcode is free. Any higher count rejects the
						// post with an alert.
						if (ArtBar.GetCursor().getInt(0) == 0){
							
							// Every exit closes and destroys the temporary data source before
							// returning.
							ArtBar.CloseDataConnection();
							ArtBar.Destroy();
							return true;
							
						}else{
							
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_codigo_de_barras_introducido_esta_asignado_a_otro_articulo_), "");
							
							ArtBar.CloseDataConnection();
							ArtBar.Destroy();
							return false;
						}
						
					}else{
						
						ArtBar.CloseDataConnection();
						ArtBar.Destroy();
						return true;
						
					}
				}
								
			}
	
		};


	}
}
