/*
 * Builds a product picker for a pack article, with a grid of groups (families) from
 * cVentaFamiliasPackAdapter above a product table from cVentaProductosTableAdapter. On full-size
 * screens the group grid stays visible. Otherwise a button toggles a collapsible container holding
 * the grid and shows the current group's name. Selecting a group stores it in GRUPO, notifies the
 * listener and rebuilds the product table through SetGrupo; selecting a product forwards its code.
 * Two optional callbacks let the host mark groups as completed, which adds a "*" prefix to the
 * name, and refresh unit counts after each table rebuild.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class cVentaProductosPack extends cSiodroidComponent {
	
	Context mContext;
	Button bt_familia;
    private LinearLayout layoutLista;
	GridView gridFamilias;
	RelativeLayout cabeceraTicket;
	LinearLayout gridProductos;
	public String ARTICULO="";
	public String GRUPO="";
	/**
	 * Shown on the family button when the list collapses; SetNombreFamiliaInButton replaces it
	 * with the group name once the lookup finds one.
	 */
	public String NOMBREGRUPO="1";
	cVentaFamiliasPackAdapter FADAP;
	private RelativeLayout LFAM;

	private cVentaProductosTableAdapter productosTableAdapter=null;
	
	/**
	 * Only meaningful in compact mode, where it tracks whether LFAM currently fills the parent
	 * (true) or has zero height (false).
	 */
	private boolean FamiliasExpanded=false;
	private boolean imagesVisibility=true;
	/**
	 * The constructor always overwrites both values from configuration.
	 */
	int TABLECOLUMNS = 4;
	int TABLEROWS = 4;
	/**
	 * Stored so that the next table built in SetGrupo picks it up; it is also applied to the table
	 * currently shown, if there is one.
	 */
	public void setImagesVisibility(boolean valor){
		imagesVisibility=valor;
		if (productosTableAdapter!=null)
			productosTableAdapter.setImagesVisibility(imagesVisibility);
		
	}
	
	OnProductoListener onProductoListener = null;
	public void setOnProductoListener(OnProductoListener l){
		onProductoListener = l;
	}
	
	public interface OnProductoListener {
		public void onArticuloSelect(String articulo);
		public void onFamiliaSelect(String articulo);
	}
	
	/**
	 * Reads the grid size from the CAJA configuration section. A missing or empty value is
	 * replaced by the cSecuence default and written back, so later reads find it. A value that
	 * does not parse falls back to the default without being written back.
	 */
	public cVentaProductosPack(Context c){
		mContext = c;
		String tablerows = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSROWS");
		if (!pBasics.isNotNullAndEmpty(tablerows)){
			tablerows = String.valueOf(cSecuence.getDefaultRows());
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSROWS", tablerows);
		}
		try{
			TABLEROWS=Integer.parseInt(tablerows);
		}catch(Exception ex){
			TABLEROWS=cSecuence.getDefaultRows();
		}
		// One row is reserved: a configured 5 gives 4 table rows, while 1 stays 1.
		if (TABLEROWS>1)
			TABLEROWS-=1;
		
		String tablecols = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSCOLUMNS");
		if (!pBasics.isNotNullAndEmpty(tablecols)){
			tablecols = String.valueOf(cSecuence.getDefaultCols());
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSCOLUMNS", tablecols);
		}
		try{
			TABLECOLUMNS=Integer.parseInt(tablecols);
		}catch(Exception ex){
			TABLECOLUMNS=cSecuence.getDefaultCols();
		}
	}
	
	/**
	 * Full-size mode adds a fixed-height group grid directly to PARENT. Compact mode adds a button
	 * and a zero-height container holding the grid. In both modes the product container is
	 * appended after it and the families adapter is attached.
	 */
	public void CreateVisualComponent (ViewGroup PARENT, Activity ACTIVITY) {
		if (pBasics.IsFullSize()){
			gridFamilias = new GridView(this.mContext);
			// LayoutParams sizes are in pixels, so the group strip is 165 px tall whatever the
			// density.
			LayoutParams lfamParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 165);
			lfamParams.setMargins(0, 0, 0, 5);
			gridFamilias.setLayoutParams(lfamParams);	
			gridFamilias.setBackgroundResource( cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabecerafamilias", ""));
			if (IsDisplayPortrait())
				gridFamilias.setNumColumns(5);
			else
				gridFamilias.setNumColumns(5);
			gridFamilias.setHorizontalSpacing(3);
			gridFamilias.setVerticalSpacing(3);
			
			PARENT.addView(gridFamilias);
		}
		else{
			bt_familia = new Button(this.mContext);
			bt_familia.setBackgroundResource(R.drawable.onscreen_button_background);
			bt_familia.setTextSize(18);
			bt_familia.setTextColor(Color.DKGRAY);
            LayoutParams btParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            btParams.setMargins(0, 0, 0, 5);
            bt_familia.setLayoutParams(btParams);
			PARENT.addView(bt_familia);
			bt_familia.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Expanding shows the list title in bold and lets LFAM fill the parent.
					if (!FamiliasExpanded){
						SpannableStringBuilder B = new SpannableStringBuilder( cCommon.getLanguageString(R.string.Lista_de_Grupos_de_Produccion));
						StyleSpan BOLD = new StyleSpan(Typeface.BOLD);
						B.setSpan(BOLD, 0, cCommon.getLanguageString(R.string.Lista_de_Grupos_de_Produccion).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						bt_familia.setText(B);
						LayoutParams lfamParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						lfamParams.setMargins(0, 0, 0, 0);
						LFAM.setLayoutParams(lfamParams);
						FamiliasExpanded=true;
					}else{
						SpannableStringBuilder B = new SpannableStringBuilder( NOMBREGRUPO );
						StyleSpan BOLD = new StyleSpan(Typeface.BOLD);
						B.setSpan(BOLD, 0, NOMBREGRUPO.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						String BK = B.toString();
						if (fireRequestForUpgradeCompletedFamilia(GRUPO)){
							BK= "*" + BK;
						}
						
						bt_familia.setText(BK);
						
						LayoutParams lfamParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
						lfamParams.setMargins(0, 0, 0, 0);
						LFAM.setLayoutParams(lfamParams);
						FamiliasExpanded=false;
						
						// The scroll is posted so that it runs after the layout change has been
						// queued. getGrupoPos returns 0 for an unknown group, so the grid then
						// scrolls to the top.
						Handler mHandler = new Handler();						
						mHandler.post(new Runnable() {

							@Override
							public void run() {							
								cMain app = (cMain)mContext.getApplicationContext();								
								gridFamilias.smoothScrollToPosition(getGrupoPos(GRUPO)); 
							}
						});
										
					}
				}
				
			});
			// LFAM starts at zero height, so the group grid stays hidden until the button expands
			// it.
			LFAM = new RelativeLayout(this.mContext);
			LayoutParams lfamParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			lfamParams.setMargins(0, 0, 0, 5);
			LFAM.setLayoutParams(lfamParams);
			
			gridFamilias = new GridView(this.mContext);
			RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			gridParams.setMargins(0, 0, 0, 0);
			gridParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);				
			gridParams.addRule(RelativeLayout.LEFT_OF, 19900);
			gridFamilias.setLayoutParams(gridParams);	
			gridFamilias.setBackgroundResource( cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecontainerfamilias", ""));
			// Two columns in portrait and four in landscape, because the compact list is narrower.
			if (IsDisplayPortrait())
				gridFamilias.setNumColumns(2);
			else
				gridFamilias.setNumColumns(4);
			gridFamilias.setHorizontalSpacing(3);
			gridFamilias.setVerticalSpacing(3);
			LFAM.addView(gridFamilias);
			PARENT.addView(LFAM);
		}
		
		gridProductos = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams gridlay = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		gridProductos.setLayoutParams(gridlay);
		gridProductos.setBackgroundResource( cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderselectorarticulos", ""));
		if (PARENT!=null)
			PARENT.addView(gridProductos);
		
		// The adapter is built with the current ARTICULO, so ARTICULO must be set before this
		// method runs.
		FADAP = new cVentaFamiliasPackAdapter(mContext, ARTICULO);
		gridFamilias.setAdapter(FADAP);
		
		FADAP.setOnElementSelected(new cVentaFamiliasPackAdapter.OnElementSelected(){

			@Override
			public void onLongClick(Object sender, Object codigo) {
			}

			// The listener is notified after GRUPO is updated and before SetGrupo rebuilds the
			// table, so it can read the new group but not yet the new products.
			@Override
			public void onClick(Object sender, Object codigo) {
				
				GRUPO = (String)codigo;
				if (!pBasics.IsFullSize() && FamiliasExpanded){
					LayoutParams lfamParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
					lfamParams.setMargins(0, 0, 0, 5);
					LFAM.setLayoutParams(lfamParams);
					FamiliasExpanded=false;
					
					Handler mHandler = new Handler();						
					mHandler.post(new Runnable() {

						@Override
						public void run() {							
							cMain app = (cMain)mContext.getApplicationContext();								
							gridFamilias.smoothScrollToPosition(getGrupoPos(GRUPO)); 
						}
					});
				}
				if (onProductoListener != null){
					onProductoListener.onFamiliaSelect(GRUPO);
				}
				
				SetGrupo();
			}			
		});
		
	}
	public void SpinSpan(){
		FirstTime=true;
	}

	Boolean FirstTime=false;
	protected void ExecuteGrupoSeleccion(){
			SetGrupo();
	};
	public void ExecuteGrupoSeleccion(String grupo){
		GRUPO = grupo;
		SetGrupo();
	};
	
	/**
	 * Marks the code at the given index as selected in the adapter, rebuilds the table, then
	 * notifies the adapter so the highlight redraws. Any exception from these steps is swallowed,
	 * so the caller gets no error for a failed selection.
	 */
	public void ExecuteGrupoSeleccion(int index){
		try{
			String COD = (String)this.FADAP.getItem(index);
				this.FADAP.FamiliaSeleccionada=COD;				
				this.ExecuteGrupoSeleccion(COD);
				this.FADAP.notifyDataSetChanged();
		}catch (Exception ex){
			//do nothing
		}
	};
	
	
	/**
	 * The previous table is closed and discarded on every call, so a new adapter is always built
	 * for the current ARTICULO and GRUPO. The units callback fires right after creation, before
	 * dimensions are set and page 1 is loaded. Compact mode then refreshes the group name on the
	 * button.
	 */
	protected void SetGrupo(){
		
	    if (productosTableAdapter != null){
	    	productosTableAdapter.Close();
	    	productosTableAdapter = null;
	    }
		
		if (productosTableAdapter == null){
			productosTableAdapter = new cVentaProductosTableAdapter(mContext, this.ARTICULO, this.GRUPO);
			this.fireRequestForUpgradeProductUnits();
			productosTableAdapter.setImagesVisibility(imagesVisibility);
			productosTableAdapter.setDimensions(TABLECOLUMNS, TABLEROWS, gridProductos);
		}

		productosTableAdapter.setOnElementSelected(new cVentaProductosTableAdapter.OnElementSelected() {
			
			@Override
			public void onLongClick(Object sender, Object codigo, cPersistArticulos.cArticulo articulo) {
			}
			
			@Override
			public void onCreateClick(Object sender) {
			}
			
			@Override
			public void onClick(Object sender, Object codigo, cPersistArticulos.cArticulo articulo) {
				if (onProductoListener != null)
					onProductoListener.onArticuloSelect((String) codigo);
			}
		});
		
		//Creamos un nuevo página
		productosTableAdapter.setPage(1);
				
		if (!pBasics.IsFullSize()){
			SetNombreFamiliaInButton();
		}		
	}

	// Posición del grupo dentro del adaptador de familias del pack
	private int getGrupoPos(String grupo){
		int pos = 0;
		for (cVentaFamiliasAdapterItemSimple IS : FADAP.getItems()){
			if (pBasics.isEquals(IS.getCodigo(), grupo))
				return pos;
			pos++;
		}
		return 0;
	}

	// Escapa las comillas simples para usar el valor dentro de un literal SQL
	private static String sqlLiteral(String value){
		// Null passes through unchanged; a'b becomes a''b.
		if (value == null)
			return null;
		return value.replace("'", "''");
	}

	/**
	 * Looks up the article's TipoPack, then the pack value row whose pack code and Codigo match
	 * TipoPack and GRUPO. When that row exists, the button shows its name, prefixed with "*" if
	 * the group counts as completed, and NOMBREGRUPO stores it. Otherwise the button and
	 * NOMBREGRUPO keep their previous values. It uses bt_familia, which only exists in compact
	 * mode, and callers here invoke it only when not full-size.
	 */
	protected void SetNombreFamiliaInButton() {
		// Obtener el nombre del grupo familia.
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '"+ pBasics.Normalize(ARTICULO) + "'");
		gds_Articulos.ActivateDataConnection(false);
		if (gds_Articulos.GetCursor().getCount()>0){
			gds_Articulos.GetCursor().moveToFirst();
			String TipoPack = gds_Articulos.GetCursor().getString("TipoPack");
			gsGenericDataSource VACT = new gsGenericDataSource(null);
			VACT.setConnectionId("main");
			VACT.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + sqlLiteral(gds_Articulos.GetCursor().getString("TipoPack"))+"' and Codigo = '"+ sqlLiteral(GRUPO)+ "'");
			VACT.ActivateDataConnection();
			Cursor THECURSOR		= VACT.GetCursor().getCursor();
				if (THECURSOR.getCount()>0){
					THECURSOR.moveToFirst();
					SpannableStringBuilder B = new SpannableStringBuilder( THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")) );
					StyleSpan BOLD = new StyleSpan(Typeface.BOLD);
					B.setSpan(BOLD, 0, THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					
					
					
					String BK = B.toString();
					if (fireRequestForUpgradeCompletedFamilia(GRUPO)){
						BK= "*" + BK;
					}
					
					bt_familia.setText(BK);					
					NOMBREGRUPO = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
				}
				// The inner cursor is closed before its connection, and the outer source is closed
				// and destroyed whether or not the article row was found.
				THECURSOR.close();
			VACT.CloseDataConnection();
			VACT.Destroy();
		}
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();		
	}
	
	public void setFamiliaCompleted(){
		this.setFamiliaCompleted(GRUPO);
	}
	
	/**
	 * Updates the adapter mark. If the group is the current one in compact mode, it also re-reads
	 * the name so the "*" prefix, which comes from the completed-family callback, is recomputed.
	 */
	public void setFamiliaCompleted(String FAMI){
		FADAP.setFamiliaCompleted(FAMI);
		
		if (!pBasics.IsFullSize()){
			if (pBasics.isEquals(FAMI, GRUPO)){
				SetNombreFamiliaInButton();
			}
		}
	}
	
	/**
	 * Counterpart of setFamiliaCompleted; it refreshes the button the same way so that a prefix
	 * can be removed.
	 */
	public void setFamiliaIncompleted(String FAMI){
		FADAP.setFamiliaIncompleted(FAMI);
		
		if (!pBasics.IsFullSize()){
			if (pBasics.isEquals(FAMI, GRUPO)){
				SetNombreFamiliaInButton();
			}
		}
	}

	public void SetTicket(sdTicket T) {
		
	}

	/**
	 * Drops only the view references. The table adapter stays open until CloseView closes it.
	 */
	public void Destroy() {
		gridProductos = null;
		gridFamilias = null;
	}

	/**
	 * A second call does nothing, because the field is already null.
	 */
	public void CloseView() {
		if (productosTableAdapter!=null){
			this.productosTableAdapter.Close();
			this.productosTableAdapter=null;
		}
		
	}
	
	/**
	 * Moves to the next group index, with no wrap: with 5 groups and index 4 selected, nothing
	 * changes.
	 */
	public void NextGrupo(){
		int POS = FADAP.getSelectedPosition();
		if (POS<(FADAP.getCount()-1)){
			POS+=1;
			this.ExecuteGrupoSeleccion(POS);
		}
	}

	/**
	 * Returns the group codes in adapter order, or an empty list when the adapter has no items.
	 */
	public ArrayList<String> GetAllGrupos() {
		ArrayList<String> GRUPOS = new ArrayList<String>();
		for (cVentaFamiliasAdapterItemSimple IS : FADAP.getItems()){
			GRUPOS.add(IS.getCodigo());
		}
		return GRUPOS;
	}

	/**
	 * Returns null before the first SetGrupo and after CloseView.
	 */
	public ArrayList<cVentaProductosAdapterItemSimple> GetAllProductsInCurrentGroup() {
		if (productosTableAdapter != null){
			return productosTableAdapter.getItems();
		}
		return null;
	}
	
	/*Request for upgrade completed flag*/
	
	public interface IRequestForUpgradeCompletedFamilia{
		public boolean Request(String Codigo);
	}
	
	protected IRequestForUpgradeCompletedFamilia mRequestForUpgradeCompletedFamilia;
	
	public void setRequestForUpgradeCompletedFamilia(IRequestForUpgradeCompletedFamilia mCallback){
		mRequestForUpgradeCompletedFamilia = mCallback;
	}
	
	/**
	 * Returns false when no callback is set, so no prefix is added.
	 */
	protected boolean fireRequestForUpgradeCompletedFamilia(String Codigo){
		if (this.mRequestForUpgradeCompletedFamilia!=null){
			return this.mRequestForUpgradeCompletedFamilia.Request(Codigo);
		}
		return false;
	}
	
	/*Request for Units*/
	
	public interface IRequestForUpgradeProductUnits{
		public void Request();
	}
	
	protected IRequestForUpgradeProductUnits mRequestForUpgradeProductUnits;
	
	public void setRequestForUpgradeProductUnits(IRequestForUpgradeProductUnits mCallback){
		mRequestForUpgradeProductUnits = mCallback;
	}
	
	/**
	 * Does nothing when no callback is set.
	 */
	protected void fireRequestForUpgradeProductUnits(){
		if (this.mRequestForUpgradeProductUnits!=null){
			this.mRequestForUpgradeProductUnits.Request();
		}
	}

}
