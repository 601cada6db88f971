/*
 * Shows the active business models from the CatalogoModelos table as a grid of image buttons,
 * preselects the model stored in config "CLNT"/"MODELO", and decides on close whether that setting
 * is written. The constructor inflates the page and sets help. CreateFields declares a label and
 * the button grid, which is bound to the shared botones list. ViewInitialized resolves the grid,
 * refills botones from the query, then restores the stored choice into ValorAnterior. CanClose
 * compares the grid selection with ValorAnterior and asks before overwriting a different stored
 * model.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.ArrayList;

public class aModelos extends gsGenericData
{

	/**
	 * Holds the stored model code only when it matches a loaded button. Otherwise it stays "", and
	 * CanClose then saves the current choice without asking.
	 */
	protected String ValorAnterior = "";

	/**
	 * The same list instance is handed to the grid in CreateFields and later cleared and refilled
	 * by CreateModelos, so replacing it with a new list would detach it from the grid.
	 */
	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

	protected gsAbstractEditLabel aEL;

	/**
	 * Set only in ViewInitialized. CanClose, LoadSelection and SaveSelection all dereference it,
	 * so they need ViewInitialized to have run first.
	 */
	protected gsAbstractEditGridView eGV;

	public aModelos(Object theParent, Context theContext, cSiodroidActivity form)
	{
		super(null);

		this.context = theContext;

		this.Claves.add("Codigo");

		InstantiatePage((LinearLayout) theParent, R.string.Modelos);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		form.setHelpCaption(R.string.Ayuda___Seleccion_del_Modelo_de_Negocio);
		form.setHelpMessage(R.string.HELPMODELOS);

		// ayuda online
		form.setSHelpCaption("Ayuda___Seleccion_del_Modelo_de_Negocio");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Models));

		pEnum.pageLayout layout = this.PageLayout;

		this.PageLayout = pEnum.pageLayout.Single;
		this.ActivityMenu = form.ActivityMenu;
		this.ActivityForm = form;

		// Routes data actions to ODAEL_MODULE, whose switch handles no action and always returns
		// false.
		setOnDataActionAlternative(ODAEL_MODULE);

	}

	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener()
	{

		public Boolean OnDataActionExecute(gsAction action)
		{
			// Ninguna accion se trata aqui
			switch (action.getAction())
			{
				default:
					break;
			}
			return false;
		}
	};

	/**
	 * Inicia la pantalla
	 * 
	 * @param root
	 */
	public void InstantiatePage(LinearLayout root, int idcaption)
	{
		// With a non-null root, inflate attaches the layout to root and returns root itself, so
		// TMP is the caller's parent LinearLayout.
		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);

		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));

	}

	private LinearLayout TMP;

	@Override
	public void CreateToolBar()
	{
		// NO TOOLBAR
	}

	@Override
	public void CreateFilterBar()
	{
		// NO FILTERS
	}

	@Override
	public void CreateFooterBar()
	{
		// NO FOOTER
	}

	@Override
	public void CreateDataConnection()
	{
		// Nothing to do....
	}

	@Override
	public void CreateActions()
	{
		// Nothing to do....
	}

	@Override
	public void Close()
	{
		super.Close();

		if (TMP != null)
		{
			// TMP is the parent passed in, so this removes every child of that container. Nulling
			// TMP makes a second Close skip this block.
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}

	}

	@Override
	public void ViewInitialized()
	{
		// Aqui se enlaza el objeto con los VISUALES
		eGV = (gsAbstractEditGridView) this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();

		CreateModelos();

		LoadSelection();
	}

	@Override
	public void CreateFields()
	{
		EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOMODELOS), null,
				true, "", 0);

		// TABLA
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Modelos), null, true,
				"", 0);

		gsEditor jAL = this.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_");
		jAL.setLabelClass("CENTER");

		// GRID
		gsEditor jAD = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
		jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jAD.setGridViewKind(pEnum.GridViewKind.Buttons);
		jAD.setGridItemsType("Button");
		jAD.setGridCellsCanDecreaseSize(true);
		jAD.setGridCellsCanIncreaseSize(true);
		jAD.setGridCols(5);
		jAD.setGridColsLow(3);
		jAD.setGridRows(2);
		jAD.setGridViewButtons(botones);

		jAD.setMustBeTranslated(true);
		jAD.setGridAutoEdit(false);

	}

	protected void CreateModelos()
	{
		String dCommand = "SELECT * FROM CatalogoModelos where Estado = 'A' order by Orden asc";
		gsGenericDataSource gDT = new gsGenericDataSource(null);
		gDT.setConnectionId("glo");
		gDT.setQuery(dCommand);
		gDT.ActivateDataConnection();

		pButtonSimple de;
		byte[] TTT;

		// Clearing first keeps repeated calls from duplicating buttons.
		botones.clear();

		gDT.GetCursor().moveToFirst();

		// An empty result leaves botones empty and the grid without buttons.
		while (gDT.GetCursor().getCursor().isAfterLast() == false)
		{

			de = new pButtonSimple();

			de.Codigo = gDT.GetCursor().getCursor().getString(gDT.GetCursor().getCursor().getColumnIndex("Codigo"));
			de.Nombre = gDT.GetCursor().getCursor().getString(gDT.GetCursor().getCursor().getColumnIndex("Nombre"));

			TTT = gDT.GetCursor().getCursor().getBlob(gDT.GetCursor().getCursor().getColumnIndex("Imagen"));
			// A null Imagen blob leaves the button without an image.
			if (TTT != null) de.Imagen = pImage.GetImagefromBytes(TTT, cCore.context);

			botones.add(de);

			gDT.GetCursor().moveToNext();
		}

		// The source is closed and destroyed only after every row has been copied into botones.
		gDT.CloseDataConnection();
		gDT.Destroy();
	}

	@Override
	public Boolean CanClose()
	{
		Boolean b;

		// A negative index means nothing is selected, and the else branch alerts and keeps the
		// page open.
		int VActual = eGV.getSelectedElement();

		if (VActual >= 0)
		{
			// Sin valor previo, se guarda la seleccion directamente
			if (pBasics.isEquals(ValorAnterior, ""))
			{
				if (SaveSelection())
				{
					b = true;
				}
				else
				{
					b = false;
				}
			}
			else
			{
				// Example: the stored code is "A". If the grid is on "A", the page closes without
				// writing. If it is on "B", the user is asked. Declining still returns true but
				// leaves "A" stored.
				if (pBasics.isEquals(ValorAnterior, eGV.getButtons().get(VActual).Codigo))
				{
					b = true;
				}
				else
				{
					gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
					TheMensaje.setKind(pEnum.MensajeKind.Question);
					TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_el_Modelo_de_Negocio_del_programa___Desea_guardar_los_cambios_y_generar_de_nuevo_las_tablas_de_configuracion_));
					TheMensaje.setExtendedInfo("");

					if (TheMensaje.Run())
					{
						// Si han decidido guardar, se guarda la seleccion
						if (SaveSelection())
						{
							b = true;
						}
						else
						{
							b = false;
						}
					}
					else
					{
						b = true;
					}

				}
			}
		}
		else
		{
			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
			TheMensaje.setKind(pEnum.MensajeKind.Alert);
			TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_un_Modelo));
			TheMensaje.setExtendedInfo("");
			TheMensaje.Run();
			b = false;
		}

		return b;
	}

	private void LoadSelection()
	{
		// Precarga el valor antiguo del recurso
		String resultado = gsConfigData.GetConfig("CLNT", "MODELO");

		// The loop does not stop at a match, so if codes repeat the last matching button is the
		// one selected. indexOf finds the first position of that same object, which is i unless
		// the object appears twice in the list.
		for (int i = 0; i < eGV.getButtons().size(); i++)
		{
			if (pBasics.isEquals(eGV.getButtons().get(i).Codigo, resultado))
			{
				eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i)));
				ValorAnterior = resultado;
			}
		}
	}

	private Boolean SaveSelection()
	{
		// Assumes a non-negative selection. CanClose calls this only after checking VActual >= 0.
		int VV = eGV.getSelectedElement();
		String resultado = eGV.getButtons().get(VV).Codigo;

		// The SetConfig result becomes the CanClose result, so a failed write keeps the page open.
		return gsConfigData.SetConfig("CLNT", "MODELO", resultado);
	}

}
