/*
 * Keeps a list of toolbar actions for a data-bound form and turns them into activity menu items
 * and floating buttons through a shared gsToolBarAgregator. Events from the main data cursor
 * enable Edit and Delete only while a row is selected, and events from the subscriptor cursor gate
 * Insert the same way; both paths end in UpdateMenu. When the aggregator rebuilds the menu it
 * calls OMC, which adds one item per plain action, keyed by its index in Actions, and records each
 * item's code and enabled state in ActionsBC. UpdateMenu compares Actions with that record and
 * asks for a rebuild only when an enabled state differs. CreateVisualComponent wires the cursor
 * listeners and calls Show, which registers with the aggregator; Hide undoes that through Dispose.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsAction;

import java.util.ArrayList;

public class gsToolBar extends gsEditBaseControl {

	public gsToolBar(Context context) {
		super(context);
	}

	Object dataSource;

	@Override
	public Object getDataSource() {
		return dataSource;
	}

	@Override
	public void setDataSource(Object dataSource) {
		this.dataSource = dataSource;
	}

	/** Create the visual component and generate the change events for the datasources.<br> */
	@Override
	public void CreateVisualComponent() {
		// Each listener is removed before it is added so that calling this again does not register
		// it twice and fire every handler twice; the direct call afterwards applies the current
		// row position without waiting for the next cursor event.
		if (getDataCursor() != null) {
			getDataCursor().removeOnCursorChanged(OCC);
			getDataCursor().removeOnCursorPositionChange(OCP);
			getDataCursor().removeOnCursorRefreshed(OCR);

			getDataCursor().addOnCursorRefreshed(OCR);
			getDataCursor().addOnCursorChanged(OCC);
			getDataCursor().addOnCursorPositionChange(OCP);
			OCP.onPositionChange(getDataCursor());
		}

		// The subscriptor cursor gets its own listeners, which route to the SC methods and only
		// affect Insert actions.
		if (getDataCursorSubscriptor() != null) {
			getDataCursorSubscriptor().removeOnCursorChanged(OCCSC);
			getDataCursorSubscriptor().removeOnCursorPositionChange(OCPSC);
			getDataCursorSubscriptor().removeOnCursorRefreshed(OCRSC);

			getDataCursorSubscriptor().addOnCursorRefreshed(OCRSC);
			getDataCursorSubscriptor().addOnCursorChanged(OCCSC);
			getDataCursorSubscriptor().addOnCursorPositionChange(OCPSC);
			OCPSC.onPositionChange(getDataCursorSubscriptor());
		}

		Show();

	}

	/* Start - DataCursor */

	public Cursor dataCursor;

	/* End - DataCursor */

	/* Start - DataCursorSubscriptor */
	private pCursor dataCursorSubscriptor = null;

	public pCursor getDataCursorSubscriptor() {
		return dataCursorSubscriptor;
	}

	public void setDataCursorSubscriptor(pCursor value) {
		dataCursorSubscriptor = value;
	}

	/* End - DataCursorSubscriptor */

	public int NumeroColumnas = 1;
	public String fieldImagen;
	public String fieldCodigo;
	public String fieldNombre;

	public RelativeLayout MAIN_LAYOUT = null;

	public boolean IsCardUnbound = false;

	/** To generate an action in the menu.<br>
	@param Codigo The code of the action.<br>
	@param Action The type of standard action.<br> */
	public void AddStandardAction(String Codigo, pEnum.ToolBarAction Action) {

		// Captions come from the master language table; Insert gets an icon but no caption. When
		// isPlus8Inch is true, Delete, Edit and Insert get the full-size drawables, otherwise the
		// _low variants, while Cancel uses the same drawable in both cases. The order is the list
		// size before adding, so the third action added gets order 2. Unlike the overload taking a
		// gsAction, this one does not recompute enabled states.
		gsAction temp = new gsAction();
		temp.setCodigo(Codigo);
		temp.setAction(Action);
		if (pBasics.isPlus8Inch()) {
			switch (Action) {
			case Cancel:
				temp.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar"));
				temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.star));
				break;
			case Delete:
				temp.setCaption(cComponentsCommon.getMasterLanguageString("Eliminar"));
				temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.delete));
				break;
			case Edit:
				temp.setCaption(cComponentsCommon.getMasterLanguageString("Editar"));
				temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.edit));
				break;
			case Insert:
				temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.add));
				break;
			default:
				break;
			}
		} else {
			switch (Action) {
			case Cancel:
				temp.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar"));
				temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.star));
				break;
			case Delete:
				temp.setCaption(cComponentsCommon.getMasterLanguageString("Eliminar"));
				temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.delete_low));
				break;
			case Edit:
				temp.setCaption(cComponentsCommon.getMasterLanguageString("Editar"));
				temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.edit_low));
				break;
			case Insert:
				temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.add_low));
				break;
			default:
				break;
			}
		}
		temp.setOrder(Actions.size());
		Actions.add(temp);
	}

	/** To generate an action in the menu.<br>
	@param temp The action to add.<br> */
	public void AddStandardAction(gsAction temp) {
		// Same captions as the other overload, but always the _low drawables. After adding,
		// CursorChanged is forced with the last known position so the new action gets its enabled
		// state at once, e.g. an Edit added while lastposition is still -2 starts disabled.
		temp.setCodigo(temp.getCodigo());
		switch (temp.getAction()) {
		case Cancel:
			temp.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar"));
			temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.star));
			break;
		case Delete:
			temp.setCaption(cComponentsCommon.getMasterLanguageString("Eliminar"));
			temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.delete_low));
			break;
		case Edit:
			temp.setCaption(cComponentsCommon.getMasterLanguageString("Editar"));
			temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.edit_low));
			break;
		case Insert:
			temp.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.add_low));
			break;
		default:
			break;
		}
		temp.setOrder(Actions.size());
		Actions.add(temp);

		CursorChanged(lastposition, true);
	}

	/** To generate an action in the menu.<br>
	@param gsA The action to add.<br> */
	public void AddCustomAction(gsAction gsA) {
		// The action keeps whatever order it already has. The listener makes any later change of
		// its enabled flag go through UpdateMenu; its onDoAction does nothing.
		Actions.add(gsA);
		CursorChanged(lastposition, true);

		gsA.addOnActionListener(new gsAction.OnActionListener() {

			@Override
			public void onDoAction(gsAction action, String datasourceid, String codigo) {
			}

			@Override
			public void onChangeEnabled(gsAction action) {
				UpdateMenu();
			}
		});

	}

	public Menu ActivityMenu = null;

	public AppCompatActivity ActivityForm = null;

	public gsToolBarAgregator ToolBarAgregator = null;

	/**
	 * Listeners for the subscriptor cursor; each forwards to the matching SC handler, and
	 * CreateVisualComponent registers them.
	 */
	pCursor.OnCursorPositionChange OCPSC = new pCursor.OnCursorPositionChange() {
		@Override
		public void onPositionChange(pCursor sender) {
			CursorPositionChangeEventSC(sender);
		}
	};

	pCursor.OnCursorRefreshed OCRSC = new pCursor.OnCursorRefreshed() {
		@Override
		public void onRefreshed(pCursor sender) {
			CursorRefreshedEventSC(sender);
		}
	};

	pCursor.OnCursorChanged OCCSC = new pCursor.OnCursorChanged() {
		@Override
		public void onChanged(pCursor sender) {
			CursorChangedEventSC(sender);
		}
	};

	public int RESOLVEDHEIGHT = 0;
	public int RESOLVEDELEMENTWIDTH = 0;
	public int HORIZONTALSEPARATION = 3;

	/**
	 * Every action in registration order; a menu item's id is the action's index here, so clicks
	 * and Dispose depend on this order staying fixed while the menu exists.
	 */
	private ArrayList<gsAction> Actions = new ArrayList<gsAction>();

	/**
	 * Code and enabled state of each action last placed in the menu, kept so UpdateMenu can tell
	 * whether a rebuild is needed.
	 */
	private ArrayList<gsAction> ActionsBC = new ArrayList<gsAction>();

	/**
	 * Set by Show only after ConstructMenu runs, so ConstructMenu registers with the aggregator on
	 * the first Show and not again while shown.
	 */
	public boolean isShown = false;

	/** To show the toolbar.<br> */
	public void Show() {
		// The position event is fired first so enabled states are current before the menu is
		// built. When IsCardUnbound is true no menu work is done and isShown stays false.
		if (getDataCursor() != null) {
			OCP.onPositionChange(getDataCursor());
		}
		if (!IsCardUnbound) {
			ConstructMenu(ActivityMenu);
			isShown = true;
		}
	}

	/**
	 * Called by the aggregator with the menu to fill; the menu is stored for Dispose. Insert and
	 * floating actions go to the floating button area instead of the menu, Delete and Edit are
	 * left out of the menu entirely, and every other action becomes an always-shown item with
	 * text.
	 */
	public gsToolBarInterface.OnMenuCreated OMC = new gsToolBarInterface.OnMenuCreated() {

		@Override
		public void MenuCreatedEvent(Menu MM) {
			ActivityMenu = MM;
			if (ActionsBC == null)
				ActionsBC = new ArrayList<gsAction>();
			for (gsAction AA : Actions) {
				if (AA.getAction() == pEnum.ToolBarAction.Insert || AA.getIsFloating()) {
					ShowFloatingAction(AA);
					continue;
				}
				if (AA.getAction() == pEnum.ToolBarAction.Delete || AA.getAction() == pEnum.ToolBarAction.Edit)
					continue;
				// An existing ActionsBC entry with the same code is updated, otherwise a new one
				// holding only code and enabled state is added, so repeated rebuilds do not
				// duplicate entries.
				Boolean BCExists = false;
				for (gsAction BB : ActionsBC) {
					if (pBasics.isEquals(AA.getCodigo(), BB.getCodigo())) {
						BCExists = true;
						BB.setIsEnabled(AA.getIsEnabled());
					}
				}
				if (!BCExists) {
					gsAction NA = new gsAction();
					NA.setCodigo(AA.getCodigo());
					NA.setIsEnabled(AA.getIsEnabled());
					ActionsBC.add(NA);
				}

				// Item id and order are both the index in Actions, which the click listener uses
				// to find the action again.
				MenuItem MI = MM.add(0, Actions.indexOf(AA), Actions.indexOf(AA), AA.getCaption());
				Drawable DW;
				// The bitmap resource may be a resource name to resolve or a Drawable already
				// built.
				if (AA.getBitmapResource() instanceof String) {
					DW = cComponentsCommon.getDrawable(((String) AA.getBitmapResource()));
				} else {
					DW = (Drawable) AA.getBitmapResource();
				}
				MenuItemCompat.setShowAsAction(MI, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

				// Disabled items are dimmed to alpha 100 of 255 as well as being disabled.
				if (AA.getIsEnabled()) {
					DW.setAlpha(255);
				} else {
					DW.setAlpha(100);
				}

				MI.setEnabled(AA.getIsEnabled());
				MI.setIcon(DW);
				MI.setVisible(true);

				MI.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The action only runs when enabled; returning false leaves the click
						// unconsumed so normal menu handling goes on.
						gsAction ACTION = Actions.get(item.getItemId());
						if (ACTION == null)
							return false;
						if (ACTION.getIsEnabled()) {
							ACTION.DoAction(ACTION);
						}

						return false;
					}
				});
			}
		}
	};

	/**
	 * Does nothing when no aggregator is set; MAIN_LAYOUT is the layout handed to it for the
	 * button.
	 */
	protected void ShowFloatingAction(gsAction ACTION) {
		if (ToolBarAgregator != null) {
			ToolBarAgregator.ShowFloatingAction(MAIN_LAYOUT, ACTION);
		}
	}

	/** To hide the toolbar.<br> */
	public void Hide() {
		// With IsCardUnbound true only the flag is reset and nothing is removed.
		isShown = false;
		if (!IsCardUnbound) {
			Dispose();
		}
	}

	/** To hide the toolbar without dispose.<br> */
	public void HideNoDispose() {
		// Only resets isShown, so menu items and floating buttons stay in place but UpdateMenu
		// stops pushing changes.
		isShown = false;
		if (!IsCardUnbound) {
		}
	}

	/**
	 * Both start at -2, below the -1 the handlers use for no row, so the first event, even one
	 * reporting -1, always counts as a change.
	 */
	private int lastposition = -2;
	private int lastpositionSC = -2;

	/** To call when the cursor changes.<br> */
	public void CursorChanged(int position) {
		CursorChanged(position, false);
	}

	/** To call when the cursor changes.<br>
	@param position The position of the cursor.<br>
	@param force To force the repainting.<br> */
	public void CursorChanged(int position, boolean force) {
		// An empty action list returns early without recording the position. Edit and Delete
		// follow the row: enabled for 0 and up, disabled for -1. Insert is always enabled without
		// a subscriptor cursor; with one, it needs that cursor to exist and sit on a row. force
		// lets a caller reapply this when the position has not moved.
		if (Actions.size() < 1)
			return;
		if (lastposition != position || force) {
			for (gsAction ACT : Actions) {
				switch (ACT.getAction()) {
				case Delete:
				case Edit:
					if (position < 0)
						ACT.setIsEnabled(false);
					else
						ACT.setIsEnabled(true);
					break;
				case Insert:
					if (getDataCursorSubscriptor() == null) {
						ACT.setIsEnabled(true);
					} else {
						if (getDataCursorSubscriptor().getCursor() == null || getDataCursorSubscriptor().getCursor().getPosition() < 0) {
							ACT.setIsEnabled(false);
						} else {
							ACT.setIsEnabled(true);
						}
					}
					break;
				}
			}
			lastposition = position;

			if (!IsCardUnbound) {
				UpdateMenu();
			}

		}
	}

	/** To call when the position of the cursor changes.<br>
	@param sender The cursor<br> */
	@Override
	public void CursorPositionChangeEvent(pCursor sender) {
		// A missing sender or a sender without an underlying cursor counts as position -1,
		// disabling Edit and Delete; the refreshed and changed handlers below map their input the
		// same way.
		if (sender == null)
			CursorChanged(-1);
		else {
			if (sender.getCursor() != null)
				CursorChanged(sender.getCursor().getPosition());
			else
				CursorChanged(-1);
		}
	}

	/** To call when the cursor is refreshed.<br>
	@param sender The cursor<br> */
	@Override
	public void CursorRefreshedEvent(pCursor sender) {
		if (sender != null) {
			if (sender.getCursor() != null)
				CursorChanged(sender.getCursor().getPosition());
			else
				CursorChanged(-1);
		} else
			CursorChanged(-1);
	}

	/** To call when the cursor changes.<br>
	@param sender The cursor<br> */
	@Override
	public void CursorChangedEvent(pCursor sender) {
		if (sender != null) {
			if (sender.getCursor() != null)
				CursorChanged(sender.getCursor().getPosition());
			else
				CursorChanged(-1);
		} else
			CursorChanged(-1);
	}

	/**
	 * Same change check as CursorChanged but against lastpositionSC and with no force, and it only
	 * sets Insert: enabled for a subscriptor position of 0 or more, disabled for -1.
	 */
	public void CursorChangedSC(int position) {
		if (Actions.size() < 1)
			return;
		if (lastpositionSC != position) {
			for (gsAction ACT : Actions) {
				switch (ACT.getAction()) {
				case Insert:
					if (position < 0)
						ACT.setIsEnabled(false);
					else
						ACT.setIsEnabled(true);
					break;
				}
			}
			lastpositionSC = position;

			if (!IsCardUnbound) {
				UpdateMenu();
			}

		}
	}

	public void CursorPositionChangeEventSC(pCursor sender) {
		if (sender == null)
			CursorChangedSC(-1);
		else {
			if (sender.getCursor() != null)
				CursorChangedSC(sender.getCursor().getPosition());
			else
				CursorChangedSC(-1);
		}
	}

	public void CursorRefreshedEventSC(pCursor sender) {
		if (sender != null) {
			if (sender.getCursor() != null)
				CursorChangedSC(sender.getCursor().getPosition());
			else
				CursorChangedSC(-1);
		} else
			CursorChangedSC(-1);
	}

	public void CursorChangedEventSC(pCursor sender) {
		if (sender != null) {
			if (sender.getCursor() != null)
				CursorChangedSC(sender.getCursor().getPosition());
			else
				CursorChangedSC(-1);
		} else
			CursorChangedSC(-1);
	}

	/**
	 * The toolbar holds no value: setting is ignored and reading gives null.
	 */
	@Override
	public void SetValue(Object Valor) {
	}

	@Override
	public Object GetValue() {
		return null;
	}

	/** To construct the menu.<br> */
	public void ConstructMenu(Menu MM) {
		// Runs only while isShown is false, which is why Show calls it before setting the flag; it
		// needs ToolBarAgregator to be set.
		if (!isShown) {
			ToolBarAgregator.AddToolBarNotifier(this);
			ToolBarAgregator.UpgradeMenu(ActivityForm);
		}
	}

	/** To update the enabled state of the menu items.<br> */
	public void UpdateMenu() {
		// Nothing happens while hidden. For each action, ActionsBC entries with the same code and
		// a different enabled flag are updated, skipping floating, Insert, Edit and Delete
		// entries, and the aggregator rebuilds the menu only if one changed, e.g. disabling one
		// custom action triggers one rebuild.
		if (isShown) {
			Boolean isChanged = false;
			for (gsAction AA : Actions) {
				if (ActionsBC != null) {
					for (gsAction BB : ActionsBC) {
						if (BB.getIsFloating())
							continue;
						if (BB.getAction() == pEnum.ToolBarAction.Insert || BB.getAction() == pEnum.ToolBarAction.Edit || BB.getAction() == pEnum.ToolBarAction.Delete)
							continue;
						if (pBasics.isEquals(AA.getCodigo(), BB.getCodigo())) {
							if (AA.getIsEnabled() != BB.getIsEnabled()) {
								BB.setIsEnabled(AA.getIsEnabled());
								isChanged = true;
							}
						}
					}
				}
			}
			if (isChanged)
				ToolBarAgregator.UpgradeMenu(ActivityForm);
		}
	}

	/** To dispose the toolbar.<br> */
	@Override
	public void Dispose() {
		// Floating and Insert actions are removed from the aggregator and each item is removed by
		// its index id, the same id MenuCreatedEvent gave it; this step is skipped if no menu was
		// ever created, but the toolbar is still unregistered from the aggregator whenever
		// IsCardUnbound is false.
		if (!IsCardUnbound) {
			if (ActivityMenu != null) {
				for (gsAction AA : Actions) {
					if (AA.getIsFloating() || AA.getAction() == pEnum.ToolBarAction.Insert)
						ToolBarAgregator.RemoveFloatingAction(AA);
					ActivityMenu.removeItem(Actions.indexOf(AA));
				}
			}
			ToolBarAgregator.RemoveToolbarNotifier(this);
		}
	}
}
