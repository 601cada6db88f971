/*
 * Builds the document screen's product picker: a family selector plus a paged product table whose
 * contents follow the selected family code held in FAMILIA. The constructor reads the grid size
 * from configuration and creates the family adapter for one of two layouts, chosen by
 * pBasics.IsFullSize(): a family table, or a collapsible GridView toggled by a button.
 * CreateVisualComponent must run after construction, because it adds the views that the adapters
 * and SetNombreFamilia draw into. Each family change, whether from a tap, ExecuteFamiliaSeleccion
 * or the initial build, goes through SetNombreFamilia, which replaces the product adapter and
 * updates the family label or selection. Selections are forwarded to the registered
 * OnProductoListener.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cPersistDocFamilias;

public class cDocumentoProductos extends cSiodroidComponent {
	/**
	 * Code of the family whose products are shown; empty after construction and after RefreshView.
	 */
	public String FAMILIA = "";
	/**
	 * Label shown on bt_familia when the family grid is collapsed; only overwritten when the
	 * family lookup in SetNombreFamilia finds a row.
	 */
	public String NOMBREFAMILIA = "1";
	Context mContext;
	int TABLECOLUMNS = 4;
	int TABLEROWS = 4;

	Button bt_familia;
	RelativeLayout cabeceraTicket;
	LinearLayout tableFamilias;
	LinearLayout tableProductos;
	private RelativeLayout LFAM;
	GridView gridFamilias;
	GridView gridProductos;

	private cDocumentoProductosTableAdapter productosTableAdapter = null;
	private cDocumentoFamiliasTableAdapter familiasTableAdapter = null;
	private cDocumentoFamiliasAdapter familiasAdapter = null;
	private LinearLayout layoutLista;

	/**
	 * Passed to every new product adapter, so the setting survives the adapter being rebuilt on
	 * each family change.
	 */
	private boolean imagesVisibility = true;

	public interface OnProductoListener {
		public void onArticuloSelect(String codigo,
                                     cPersistDocArticulos.cArticulo ARTICULO);

		public void onArticuloLongSelect(cDocumentoProductosAdapterItem item,
                                         cPersistDocArticulos.cArticulo ARTICULO);

		public void onFamiliaSelect(String codigo);
	}

	int WIDTHFAMILIA = 0;
	int HEIGHTFAMILIA = 0;
	OnProductoListener onProductoListener = null;

	/**
	 * True while the compact-layout family grid is expanded; the button handler and the family tap
	 * handler both read and flip it.
	 */
	private boolean FamiliasExpanded = false;
	Boolean FirstTime = false;

	public cDocumentoProductos(Context context) {
		super();

		mContext = context;

		// 151 dp converted to whole pixels; at a display density of 2.0 this gives 302 px.
		WIDTHFAMILIA = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 151, mContext.getResources().getDisplayMetrics());
		HEIGHTFAMILIA = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 151, mContext.getResources().getDisplayMetrics());

		// MIRAMOS SI PARA EL GRIDPRODUCTSDOCROWS ESTA PUESTO EL NUMERO DE
		// FILAS
		String A1 = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSDOCROWS");

		// An empty or missing setting is replaced by the default and written back, so later runs
		// read a stored value.
		if (!pBasics.isNotNullAndEmpty(A1)) {
			A1 = String.valueOf(cSecuence.getDefaultRows());
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSDOCROWS", A1);
		}

		// If the stored text is not a number, the field takes a separate default that is not
		// written back to configuration.
		try {
			this.TABLEROWS = Integer.parseInt(A1);
		} catch (Exception e) {
			this.TABLEROWS = cSecuence.getDefaultDocumentRows();
		}

		// MIRAMOS SI PARA EL GRIDPRODUCTSDOCCOLUM ESTA PUESTO EL NUMERO DE
		// COLUMNAS
		A1 = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSDOCCOLUM");

		// The column count defaults to 2 when unset and is persisted the same way as the row
		// count.
		if (!pBasics.isNotNullAndEmpty(A1)) {
			A1 = String.valueOf(2);
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSDOCCOLUM", A1);
		}

		try {
			this.TABLECOLUMNS = Integer.parseInt(A1);
		} catch (Exception e) {
			this.TABLECOLUMNS = cSecuence.getDefaultDocumentCols();
		}

		// The layout choice made here must match the one in CreateVisualComponent, RefreshView and
		// SetNombreFamilia, because each uses only the adapter created in this branch.
		if (pBasics.IsFullSize()) {
			familiasTableAdapter = new cDocumentoFamiliasTableAdapter(
					this.mContext);

			familiasTableAdapter
					.setOnElementSelected(new cDocumentoFamiliasTableAdapter.OnElementSelected() {

						@Override
						public void onClick(Object sender, Object codigo,
                                            cPersistDocFamilias.cFamilia FAMILIAOBJ) {
							FAMILIA = (String) codigo;

							if (onProductoListener != null) {
								onProductoListener.onFamiliaSelect(FAMILIA);
							}

							SetNombreFamilia();
						}

						@Override
						public void onLongClick(Object sender, Object codigo,
                                                cPersistDocFamilias.cFamilia FAMILIAOBJ) {
						}

					});
		} else {

			familiasAdapter = new cDocumentoFamiliasAdapter(this.mContext);
			familiasAdapter.ResetFamiliaSelected();
			familiasAdapter
					.setOnElementSelected(new cDocumentoFamiliasAdapter.OnElementSelected() {

						@Override
						public void onLongClick(Object sender, Object codigo) {
						}

						@Override
						public void onClick(Object sender, Object codigo) {
							FAMILIA = (String) codigo;
							// A family tap while the grid is expanded collapses it to zero height,
							// then scrolls the grid so the chosen family stays in view.
							if (FamiliasExpanded) {
								LinearLayout.LayoutParams Paramssin = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										0);
								Paramssin.setMargins(0, 0, 0, 5);

								LFAM.setLayoutParams(Paramssin);
								FamiliasExpanded = false;
								// The scroll is posted instead of run directly, so it happens
								// after the current event, once the new layout params have been
								// set.
								Handler uiHandler = new Handler();

								uiHandler.post(new Runnable() {
									public void run() {
										gridFamilias.smoothScrollToPosition(familiasAdapter.getItemPos(FAMILIA));
									}
								});
							}

							if (onProductoListener != null) {
								onProductoListener.onFamiliaSelect(FAMILIA);
							}

							SetNombreFamilia();
						}

					});
		}
	}

	/**
	 * Only acts on a real change; re-setting the current page makes the existing adapter redraw
	 * its items with the new image setting.
	 */
	public void setImagesVisibility(boolean valor) {
		if (imagesVisibility != valor) {
			imagesVisibility = valor;

			if (productosTableAdapter != null) {
				productosTableAdapter.setImagesVisibility(imagesVisibility);
				productosTableAdapter
						.setPage(productosTableAdapter.PAGINA_ACTUAL);
			}
		}
	}

	private boolean getFastClick() {
		return cMain.fastClick;
	}

	/**
	 * Clears the family code and the family selection but leaves the current product adapter as it
	 * is until the next SetNombreFamilia.
	 */
	public void RefreshView() {
		FAMILIA = "";
		if (pBasics.IsFullSize()) {
			familiasTableAdapter.RefreshView();
		} else
			familiasAdapter.ResetFamiliaSelected();
	}

	public void setOnProductoListener(OnProductoListener listener) {
		this.onProductoListener = listener;
	}

	/**
	 * Adds the family views and then the product container to the given view group, so the family
	 * selector sits before the products.
	 */
	public void CreateVisualComponent(ViewGroup view, Activity activity) {

		if (pBasics.IsFullSize()) {
			if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market && cPersistDocFamilias.getLength() <= 1) {
				WIDTHFAMILIA = 0;
			}

			if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.vendingjura_market && cPersistDocFamilias.getLength() <= 1) {
				WIDTHFAMILIA = 0;
			}

			LFAM = new RelativeLayout(this.mContext);
			LinearLayout.LayoutParams AA1 = new LinearLayout.LayoutParams(
					WIDTHFAMILIA, LinearLayout.LayoutParams.MATCH_PARENT);
			AA1.setMargins(0, 0, 0, 5);
			LFAM.setLayoutParams(AA1);

			tableFamilias = new LinearLayout(this.mContext);
			tableFamilias.setLayoutParams(new LinearLayout.LayoutParams(
					WIDTHFAMILIA, LinearLayout.LayoutParams.MATCH_PARENT));

			view.addView(tableFamilias);

			// Uses the same column-then-row order as the product table call, giving one column of
			// nine family cells.
			familiasTableAdapter
					.setDimensions(1, 9, tableFamilias);
			familiasTableAdapter.setPage(1);
			familiasTableAdapter.ResetFamiliaSelected();
		} else {
			bt_familia = new Button(this.mContext);
			bt_familia.setBackgroundResource(R.drawable.gridview_closedborder_3_green_sweet);
			bt_familia.setTextSize(18);
			bt_familia.setTextColor(Color.DKGRAY);
			bt_familia.setTypeface(bt_familia.getTypeface(), Typeface.BOLD);
			LinearLayout.LayoutParams AAbt = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			AAbt.setMargins(0, 0, 0, 5);
			bt_familia.setLayoutParams(AAbt);
			view.addView(bt_familia);

			// With at most one family the button is hidden but keeps its space in the layout.
			if (cPersistDocFamilias.getLength() <= 1) {
				bt_familia.setVisibility(View.INVISIBLE);
			}

			bt_familia.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Expanding shows the family list title in bold and gives the grid container
					// full height; collapsing restores the current family name and shrinks the
					// container to zero height.
					if (!FamiliasExpanded) {
						SpannableStringBuilder str = new SpannableStringBuilder(
								cCommon.getLanguageString(R.string.Lista_de_Familias));
						StyleSpan bold = new StyleSpan(
								android.graphics.Typeface.BOLD);
						str.setSpan(bold, 0, cCommon.getLanguageString(R.string.Lista_de_Familias).length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						bt_familia.setText(str);
						LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						Params.setMargins(0, 0, 0, 0);
						LFAM.setLayoutParams(Params);
						FamiliasExpanded = true;
					} else {
						SpannableStringBuilder str = new SpannableStringBuilder(
								NOMBREFAMILIA);
						StyleSpan bold = new StyleSpan(
								android.graphics.Typeface.BOLD);
						str.setSpan(bold, 0, NOMBREFAMILIA.length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						bt_familia.setText(str);
						LinearLayout.LayoutParams Paramssin = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 0);
						Paramssin.setMargins(0, 0, 0, 0);
						LFAM.setLayoutParams(Paramssin);
						FamiliasExpanded = false;
						Handler uiHandler = new Handler();

						uiHandler.post(new Runnable() {
							public void run() {
								cMain ac = ((cMain) mContext.getApplicationContext());
								gridFamilias.smoothScrollToPosition(familiasAdapter.getItemPos(FAMILIA));
							}
						});
					}
				}
			});

			// The grid container starts at zero height, so the family grid is hidden until the
			// button expands it.
			LFAM = new RelativeLayout(this.mContext);
			LinearLayout.LayoutParams AA1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			AA1.setMargins(0, 0, 0, 0);
			LFAM.setLayoutParams(AA1);

			gridFamilias = new GridView(this.mContext);

			RelativeLayout.LayoutParams AA = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			AA.setMargins(0, 0, 0, 10);
			AA.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			AA.addRule(RelativeLayout.LEFT_OF, 19900);
			gridFamilias.setLayoutParams(AA);
			gridFamilias.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderselectorfamiliasdocumentos_v2", ""));

			// Portrait shows 4 family columns and landscape shows 6.
			if (IsDisplayPortrait()) {
				gridFamilias.setNumColumns(4);
			} else {
				gridFamilias.setNumColumns(6);
			}

			gridFamilias.setHorizontalSpacing(6);
			gridFamilias.setVerticalSpacing(6);
			LFAM.addView(gridFamilias);
			view.addView(LFAM);
		}

		tableProductos = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams LAYP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		if (pBasics.IsFullSize()) {
			LAYP.setMargins(10, 0, 10, 0);
		} else {
			LAYP.setMargins(0, 0, 0, 10);
		}

		tableProductos.setLayoutParams(LAYP);
		tableProductos.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderselectorarticulos", ""));

		// The view group is used without a null check earlier in this method, so this check does
		// not make a null group usable.
		if (view != null) {
			view.addView(tableProductos);
		}

		// The adapter is attached only after the grid has been added to the hierarchy; in the
		// full-size layout gridFamilias stays null.
		if (!pBasics.IsFullSize()) {
			gridFamilias.setAdapter(familiasAdapter);
		}

		// Builds the first product page for the current family, which is empty unless it was set
		// before this call.
		SetNombreFamilia();
	}

	/**
	 * Lets callers change family in code, following the same path as a family tap but without
	 * notifying the listener.
	 */
	public void ExecuteFamiliaSeleccion(String familia) {
		FAMILIA = familia;
		SetNombreFamilia();
	}

	/**
	 * Each call closes the previous product adapter before creating a new one for FAMILIA, so only
	 * one adapter is bound to tableProductos at a time.
	 */
	protected void SetNombreFamilia() {
		if (this.productosTableAdapter != null) {
			this.productosTableAdapter.Close();
			this.productosTableAdapter = null;
		}

		this.productosTableAdapter = new cDocumentoProductosTableAdapter(this.mContext, FAMILIA);
		this.productosTableAdapter.setImagesVisibility(imagesVisibility);
		this.productosTableAdapter.setOnElementSelected(new cDocumentoProductosTableAdapter.OnElementSelected() {

			// These callbacks, unlike the family ones, do not check for a listener, so
			// setOnProductoListener must be called before products are tapped.
			@Override
			public void onLongClick(Object sender, Object codigo,
                                    cPersistDocArticulos.cArticulo ARTICULO) {
				onProductoListener.onArticuloLongSelect(
						(cDocumentoProductosAdapterItem) sender, ARTICULO);
			}

			@Override
			public void onClick(Object sender, Object codigo,
                                cPersistDocArticulos.cArticulo ARTICULO) {
				pMessage.logDiffTime("SetNombreFamilia", "onClick event", false);

				onProductoListener.onArticuloSelect((String) codigo, ARTICULO);
			}
		});
		// Needs tableProductos from CreateVisualComponent; setPage(1) makes every family change
		// start at the first product page.
		this.productosTableAdapter.setDimensions(TABLECOLUMNS, TABLEROWS, tableProductos);
		this.productosTableAdapter.setPage(1);

		// In the compact layout the family name is read from tm_Familias to label the button; this
		// also needs bt_familia, which CreateVisualComponent creates.
		if (!pBasics.IsFullSize()) {
			gsGenericDataSource VACT = new gsGenericDataSource(null);
			VACT.setConnectionId("main");
			// Las comillas simples se duplican para no romper el literal SQL
			String familiaSql = FAMILIA == null ? null : FAMILIA.replace("'", "''");
			VACT.setQuery("SELECT * from tm_Familias where Codigo = '"
					+ familiaSql + "'");
			VACT.ActivateDataConnection();
			Cursor THECURSOR = VACT.GetCursor().getCursor();

			// With no matching row, both the button text and NOMBREFAMILIA keep their previous
			// values.
			if (THECURSOR.getCount() > 0) {
				THECURSOR.moveToFirst();
				SpannableStringBuilder str = new SpannableStringBuilder(
						THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
				StyleSpan bold = new StyleSpan(Typeface.BOLD);
				str.setSpan(
						bold,
						0,
						THECURSOR.getString(
								THECURSOR.getColumnIndex("Nombre")).length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				this.bt_familia.setText(str);
				NOMBREFAMILIA = THECURSOR.getString(THECURSOR
						.getColumnIndex("Nombre"));
			}

			// The cursor is closed before the connection is closed and the data source destroyed.
			THECURSOR.close();

			VACT.CloseDataConnection();
			VACT.Destroy();
		} else {
			// The family table is updated only when its selection differs, so a tap on the table
			// does not reselect the family it already shows.
			if (this.familiasTableAdapter != null) {
				if (!pBasics.isEquals(this.familiasTableAdapter
						.getFamiliaSeleccionada(), FAMILIA))
					this.familiasTableAdapter.setFamiliaSeleccionada(FAMILIA);
			}
		}
	}

	public void SetDocumento(sdDocumento documento) {
	}

	/**
	 * Drops the grid references only; the adapters are released by CloseView.
	 */
	public void Destroy() {
		this.gridProductos = null;
		this.gridFamilias = null;
	}

	/**
	 * Closes the family table and product adapters; the compact family adapter has no Close call
	 * here and is just dropped.
	 */
	public void CloseView() {
		if (familiasTableAdapter != null) {
			familiasTableAdapter.Close();
			familiasTableAdapter = null;
		}

		if (familiasAdapter != null) {
			familiasAdapter = null;
		}

		if (this.productosTableAdapter != null) {
			this.productosTableAdapter.Close();
			this.productosTableAdapter = null;
		}
	}
}
