package com.zenvatix.siobase.data;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.gateway.gsAbstractToolBar;
import com.zenvatix.siobase.persistence.gsAction;

import java.util.ArrayList;

/**
 * A toolbar of a generic data page: the actions it offers, the data source they work on, the view
 * (and layer) it is shown on, and its geometry. DisplayToolBars builds its visual component
 * (a gsAbstractToolBar) when the view is shown.
 */
public class gsGenericDataToolBar {

	private Object parent;
	public ArrayList<gsAction> ActionCollection;

	private String id;
	private String viewId;
	private int top;
	private int left;
	private int width;
	private int height;
	private int rows;
	private int cols;
	private int layer;
	private gsGenericDataSource dataSource;
	private gsAbstractToolBar component;

	public gsGenericDataToolBar(Object theParent) {

		setParent(theParent);
		ActionCollection = new ArrayList<gsAction>();
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setCols(int cols) {
		this.cols = cols;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public gsGenericDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(gsGenericDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public gsAbstractToolBar getComponent() {
		return component;
	}

	public void setComponent(gsAbstractToolBar component) {
		this.component = component;
	}

	public gsAction ActionCollectionFindByName(String theAction) {

		gsAction result = null;

		for (gsAction action : ActionCollection) {

			// The first action with a matching code wins; null when none matches.
			if (action.getCodigo().equals(theAction)) {

				result = action;
				break;
			}
		}

		return result;
	}

	/**
	 * The same action object is shared with its gsGenericDataAction collection, so enabling or
	 * disabling it here shows on both.
	 */
	public void ActionAdd(gsAction gsA) {
		ActionCollection.add(gsA);
	}
}
