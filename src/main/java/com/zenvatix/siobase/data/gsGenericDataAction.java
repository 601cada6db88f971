/*
 * Keeps a list of gsAction items for one parent and routes each action's trigger to a single
 * external listener. ActionAdd builds an action whose onDoAction callback calls ActionExecute with
 * the action's code; ActionExecute finds the action by that code and passes it to
 * onDataActionExecuteListener.
 */
package com.zenvatix.siobase.data;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsAction;

import java.util.ArrayList;

public class gsGenericDataAction {

	private Object parent;
	public ArrayList<gsAction> ActionCollection;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	public gsGenericDataAction(Object theParent) {

		setParent(theParent);
		ActionCollection = new ArrayList<gsAction>();
	}

	/**
	 * Linear scan that returns the first action whose code equals the argument, or null when none
	 * matches.
	 */
	public gsAction ActionCollectionFindByName(String theAction) {

		gsAction result = null;

		for (gsAction action : ActionCollection) {

			if(action.getCodigo().equals(theAction)) {

				result = action;
				break;
			}

		}

		return result;
	}

	public void ActionAdd(int order, String codigo, String caption, pEnum.ToolBarAction action, String DataSourceId) {

		gsAction gsA = new gsAction();

		gsA.setAction(action);
		gsA.setCaption(caption);
		gsA.setCodigo(codigo);
		gsA.setOrder(order);
		// Each action copies this object's id when it is created, so setId must be called before
		// ActionAdd for the id to reach the actions.
		gsA.setId(getId());
		gsA.setDataSourceId(DataSourceId);

		gsA.addOnActionListener(  new gsAction.OnActionListener() {
			@Override
			public void onDoAction(gsAction action, String datasourceid, String codigo) {
				ActionExecute(codigo);
			}

			@Override
			public void onChangeEnabled(gsAction action) {

			}
		});

		ActionCollection.add(gsA);

	}

	public interface OnDataActionExecuteListener {
		public abstract Boolean OnDataActionExecute(gsAction action);
	}
	public OnDataActionExecuteListener onDataActionExecuteListener;

	public void setOnDataActionExecuteListener(OnDataActionExecuteListener listener) {

		onDataActionExecuteListener = listener;

	}

	public void ActionExecute(String ItemCodigo) {

		// With no listener the call does nothing; an unknown code reaches the listener as null,
		// and the listener's Boolean result is ignored.
		if(onDataActionExecuteListener!=null)
			onDataActionExecuteListener.OnDataActionExecute(ActionCollectionFindByName(ItemCodigo));

	}

}
